package com.google.crypto.tink.prf;

import com.google.crypto.tink.Key;
import com.google.crypto.tink.KeysetHandleInterface;
import com.google.crypto.tink.internal.LegacyProtoKey;
import com.google.crypto.tink.internal.PrimitiveConstructor;
import com.google.crypto.tink.internal.PrimitiveWrapper;
import com.google.crypto.tink.internal.TinkBugException;
import com.google.crypto.tink.prf.internal.LegacyFullPrf;
import com.google.crypto.tink.subtle.PrfHmacJce;

import java.security.GeneralSecurityException;

/**
 * One instance serves three roles, chosen by c. Each method handles only some values of c and
 * sends the rest to its default branch.
 */
public final class c_2
    implements PrimitiveWrapper.PrimitiveFactory,
        TinkBugException.ThrowingSupplier,
        PrimitiveConstructor.PrimitiveConstructionFunction {

  public final int c;

  public c_2(int variant) {
    this.c = variant;
  }

  @Override
  public Object constructPrimitive(Key key) throws GeneralSecurityException {
    // Only 3, 5, 6 and 8 are named here; any other value builds a LegacyFullPrf. A key of the
    // wrong class throws ClassCastException at the cast.
    switch (c) {
      case 3:
        return AesCmacPrfKeyManager.c((AesCmacPrfKey) key);
      case 5:
        return HkdfPrfKeyManager.b((HkdfPrfKey) key);
      case 6:
        return HkdfPrfKeyManager.c((HkdfPrfKey) key);
      case 8:
        return PrfHmacJce.create((HmacPrfKey) key);
      default:
        return LegacyFullPrf.create((LegacyProtoKey) key);
    }
  }

  @Override
  public Object create(KeysetHandleInterface.Entry entry) {
    // Only 0 selects V0; every other value selects V1.
    switch (c) {
      case 0:
        return PrfConfigurationV0$1.a(entry);
      default:
        return PrfConfigurationV1$1.a(entry);
    }
  }

  @Override
  public Object get() {
    // Unlisted values, such as 3, return PredefinedPrfParameters.d.
    switch (c) {
      case 2:
        return AesCmacPrfKeyManager.a();
      case 4:
        return HkdfPrfKeyManager.d();
      case 7:
        return HmacPrfKeyManager.b();
      case 9:
        return HmacPrfKeyManager.a();
      case 10:
        return PredefinedPrfParameters.c();
      case 11:
        return PredefinedPrfParameters.a();
      case 12:
        return PredefinedPrfParameters.b();
      default:
        return PredefinedPrfParameters.d();
    }
  }
}
