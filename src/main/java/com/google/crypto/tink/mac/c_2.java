package com.google.crypto.tink.mac;

import com.google.crypto.tink.Key;
import com.google.crypto.tink.KeysetHandleInterface;
import com.google.crypto.tink.internal.LegacyProtoKey;
import com.google.crypto.tink.internal.PrimitiveConstructor;
import com.google.crypto.tink.internal.PrimitiveWrapper;
import com.google.crypto.tink.internal.TinkBugException;
import com.google.crypto.tink.mac.internal.ChunkedHmacImpl;
import com.google.crypto.tink.mac.internal.LegacyFullMac;
import com.google.crypto.tink.subtle.PrfMac;

import java.security.GeneralSecurityException;

/**
 * One instance serves three roles, chosen by c: primitive factory, primitive construction function
 * or throwing supplier. Each method reads only some values of c, and any other value falls to that
 * method's default branch.
 */
public final class c_2
    implements PrimitiveWrapper.PrimitiveFactory,
        PrimitiveConstructor.PrimitiveConstructionFunction,
        TinkBugException.ThrowingSupplier {

  /**
   * Fixed at construction. It is the only thing that picks which branch each method takes.
   */
  public final int c;

  public c_2(int variant) {
    this.c = variant;
  }

  @Override
  public Object constructPrimitive(Key key) throws GeneralSecurityException {
    // Only 4, 5, 11 and 12 are named here. Any other value goes to LegacyFullMac, and each cast
    // throws ClassCastException if the key is of another class.
    switch (c) {
      case 4:
        return AesCmacKeyManager.d((AesCmacKey) key);
      case 5:
        return AesCmacKeyManager.b((AesCmacKey) key);
      case 11:
        return new ChunkedHmacImpl((HmacKey) key);
      case 12:
        return PrfMac.create((HmacKey) key);
      default:
        return LegacyFullMac.create((LegacyProtoKey) key);
    }
  }

  @Override
  public Object create(KeysetHandleInterface.Entry entry) {
    // Values 0, 1 and 2 are named; every other value uses MacConfigurationV1$1.b.
    switch (c) {
      case 0:
        return MacConfigurationV0$1.b(entry);
      case 1:
        return MacConfigurationV0$1.a(entry);
      case 2:
        return MacConfigurationV1$1.a(entry);
      default:
        return MacConfigurationV1$1.b(entry);
    }
  }

  @Override
  public Object get() {
    // Values not listed, such as 14, return PredefinedMacParameters.a.
    switch (c) {
      case 6:
        return AesCmacKeyManager.e();
      case 7:
        return AesCmacKeyManager.c();
      case 8:
        return HmacKeyManager.b();
      case 9:
        return HmacKeyManager.a();
      case 10:
        return HmacKeyManager.c();
      case 13:
        return HmacKeyManager.d();
      case 15:
        return PredefinedMacParameters.c();
      case 16:
        return PredefinedMacParameters.d();
      case 17:
        return PredefinedMacParameters.b();
      case 18:
        return PredefinedMacParameters.e();
      default:
        return PredefinedMacParameters.a();
    }
  }
}
