package com.google.crypto.tink.prf;

import com.google.crypto.tink.InsecureSecretKeyAccess;
import com.google.crypto.tink.Key;
import com.google.crypto.tink.KeysetHandleInterface;
import com.google.crypto.tink.internal.LegacyProtoKey;
import com.google.crypto.tink.internal.MutableSerializationRegistry;
import com.google.crypto.tink.internal.PrimitiveConstructor;
import com.google.crypto.tink.internal.PrimitiveWrapper;
import com.google.crypto.tink.internal.TinkBugException;
import com.google.crypto.tink.prf.internal.LegacyFullPrf;
import com.google.crypto.tink.subtle.PrfAesCmac;
import com.google.crypto.tink.subtle.PrfHmacJce;
import com.google.crypto.tink.subtle.prf.HkdfStreamingPrf;
import com.google.crypto.tink.subtle.prf.PrfImpl;

import java.security.GeneralSecurityException;

/**
 * One instance serves three roles, chosen by variant. Each method handles only some values of
 * variant and sends the rest to its default branch.
 */
public final class PrfVariant
    implements PrimitiveWrapper.PrimitiveFactory,
        TinkBugException.ThrowingSupplier,
        PrimitiveConstructor.PrimitiveConstructionFunction {

  public final int variant;

  public PrfVariant(int variant) {
    this.variant = variant;
  }

  @Override
  public Object constructPrimitive(Key key) throws GeneralSecurityException {
    // Only 3, 5, 6 and 8 are named here; any other value builds a LegacyFullPrf. A key of the
    // wrong class throws ClassCastException at the cast.
    switch (variant) {
      case 3:
        return PrfAesCmac.create(aes256((AesCmacPrfKey) key));
      case 5:
        return HkdfStreamingPrf.create(hkdf((HkdfPrfKey) key));
      case 6:
        return PrfImpl.wrap(HkdfStreamingPrf.create(hkdf((HkdfPrfKey) key)));
      case 8:
        return PrfHmacJce.create((HmacPrfKey) key);
      default:
        return LegacyFullPrf.create((LegacyProtoKey) key);
    }
  }

  @Override
  public Object create(KeysetHandleInterface.Entry entry) throws GeneralSecurityException {
    // Only 0 selects V0; every other value selects V1.
    switch (variant) {
      case 0:
        return entryPrf(entry, true);
      default:
        return entryPrf(entry, false);
    }
  }

  @Override
  public Object get() {
    // Unlisted values, such as 3, return PredefinedPrfParameters.AES_CMAC_PRF.
    switch (variant) {
      case 2:
        return AesCmacPrfKeyManager.aes256CmacTemplate();
      case 4:
        return HkdfPrfKeyManager.hkdfSha256Template();
      case 7:
        return HmacPrfKeyManager.hmacSha512Template();
      case 9:
        return HmacPrfKeyManager.hmacSha256Template();
      case 10:
        return PredefinedPrfParameters.HMAC_SHA512_PRF;
      case 11:
        return PredefinedPrfParameters.HKDF_SHA256;
      case 12:
        return PredefinedPrfParameters.HMAC_SHA256_PRF;
      default:
        return PredefinedPrfParameters.AES_CMAC_PRF;
    }
  }

  /** Tink builds AES-CMAC PRFs only from 32-byte keys. */
  private static AesCmacPrfKey aes256(AesCmacPrfKey key) throws GeneralSecurityException {
    if (key.getParameters().getKeySizeBytes() != 32) {
      throw new GeneralSecurityException("Key size must be 32 bytes");
    }
    return key;
  }

  /** Tink builds HKDF PRFs only from keys of at least 32 bytes, hashed with SHA256 or SHA512. */
  private static HkdfPrfKey hkdf(HkdfPrfKey key) throws GeneralSecurityException {
    HkdfPrfParameters parameters = key.getParameters();
    if (parameters.getKeySizeBytes() < 32) {
      throw new GeneralSecurityException("Key size must be at least 32");
    }
    if (parameters.getHashType() != HkdfPrfParameters.HashType.SHA256
        && parameters.getHashType() != HkdfPrfParameters.HashType.SHA512) {
      throw new GeneralSecurityException("Hash type must be SHA256 or SHA512");
    }
    return key;
  }

  /**
   * The Prf of one keyset entry. V0 first parses a legacy proto key into its key class; V1
   * refuses it like any other key class it does not know.
   */
  private static Object entryPrf(KeysetHandleInterface.Entry entry, boolean v0)
      throws GeneralSecurityException {
    Key key = entry.getKey();
    if (v0 && key instanceof LegacyProtoKey) {
      key = MutableSerializationRegistry.globalInstance().parseKey(
          ((LegacyProtoKey) key).getSerialization(InsecureSecretKeyAccess.get()),
          InsecureSecretKeyAccess.get());
    }
    if (key instanceof HmacPrfKey) {
      return new PrfVariant(8).constructPrimitive(key);
    }
    if (key instanceof HkdfPrfKey) {
      return new PrfVariant(6).constructPrimitive(key);
    }
    if (key instanceof AesCmacPrfKey) {
      return new PrfVariant(3).constructPrimitive(key);
    }
    throw new GeneralSecurityException("Unknown key class: " + key.getClass());
  }
}
