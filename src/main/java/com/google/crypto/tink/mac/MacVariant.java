package com.google.crypto.tink.mac;

import com.google.crypto.tink.InsecureSecretKeyAccess;
import com.google.crypto.tink.Key;
import com.google.crypto.tink.KeysetHandleInterface;
import com.google.crypto.tink.internal.LegacyProtoKey;
import com.google.crypto.tink.internal.MutableSerializationRegistry;
import com.google.crypto.tink.internal.PrimitiveConstructor;
import com.google.crypto.tink.internal.PrimitiveWrapper;
import com.google.crypto.tink.internal.TinkBugException;
import com.google.crypto.tink.mac.internal.ChunkedAesCmacImpl;
import com.google.crypto.tink.mac.internal.ChunkedHmacImpl;
import com.google.crypto.tink.mac.internal.LegacyFullMac;
import com.google.crypto.tink.subtle.PrfMac;

import java.security.GeneralSecurityException;

/**
 * One instance serves three roles, chosen by variant: primitive factory, primitive construction
 * function or throwing supplier. Each method reads only some values of variant, and any other value
 * falls to that method's default branch.
 */
public final class MacVariant
    implements PrimitiveWrapper.PrimitiveFactory,
        PrimitiveConstructor.PrimitiveConstructionFunction,
        TinkBugException.ThrowingSupplier {

  /**
   * Fixed at construction. It is the only thing that picks which branch each method takes.
   */
  public final int variant;

  public MacVariant(int variant) {
    this.variant = variant;
  }

  @Override
  public Object constructPrimitive(Key key) throws GeneralSecurityException {
    // Only 4, 5, 11 and 12 are named here. Any other value goes to LegacyFullMac, and each cast
    // throws ClassCastException if the key is of another class.
    switch (variant) {
      case 4:
        return PrfMac.create(aes256((AesCmacKey) key));
      case 5:
        return ChunkedAesCmacImpl.create(aes256((AesCmacKey) key));
      case 11:
        return new ChunkedHmacImpl((HmacKey) key);
      case 12:
        return PrfMac.create((HmacKey) key);
      default:
        return LegacyFullMac.create((LegacyProtoKey) key);
    }
  }

  @Override
  public Object create(KeysetHandleInterface.Entry entry) throws GeneralSecurityException {
    // Values 0, 1 and 2 are named; every other value uses the V1 ChunkedMac.
    switch (variant) {
      case 0:
        return entryPrimitive(entry, true, true);
      case 1:
        return entryPrimitive(entry, true, false);
      case 2:
        return entryPrimitive(entry, false, false);
      default:
        return entryPrimitive(entry, false, true);
    }
  }

  @Override
  public Object get() {
    // Values not listed, such as 14, return PredefinedMacParameters.HMAC_SHA256_128BITTAG.
    switch (variant) {
      case 6:
        return AesCmacKeyManager.rawAes256CmacTemplate();
      case 7:
        return AesCmacKeyManager.aes256CmacTemplate();
      case 8:
        return HmacKeyManager.hmacSha256Template();
      case 9:
        return HmacKeyManager.hmacSha256HalfDigestTemplate();
      case 10:
        return HmacKeyManager.hmacSha512HalfDigestTemplate();
      case 13:
        return HmacKeyManager.hmacSha512Template();
      case 15:
        return PredefinedMacParameters.HMAC_SHA512_256BITTAG;
      case 16:
        return PredefinedMacParameters.HMAC_SHA512_512BITTAG;
      case 17:
        return PredefinedMacParameters.HMAC_SHA256_256BITTAG;
      case 18:
        return PredefinedMacParameters.AES_CMAC;
      default:
        return PredefinedMacParameters.HMAC_SHA256_128BITTAG;
    }
  }

  /** Tink builds AES-CMAC primitives only from 32-byte keys. */
  private static AesCmacKey aes256(AesCmacKey key) throws GeneralSecurityException {
    if (key.getParameters().getKeySizeBytes() != 32) {
      throw new GeneralSecurityException("AesCmacKey size wrong, must be 32 bytes");
    }
    return key;
  }

  /**
   * The Mac (or ChunkedMac) of one keyset entry. V0 first parses a legacy proto key into its
   * key class; V1 refuses it like any other key class it does not know.
   */
  private static Object entryPrimitive(KeysetHandleInterface.Entry entry, boolean v0, boolean chunked)
      throws GeneralSecurityException {
    Key key = entry.getKey();
    if (v0 && key instanceof LegacyProtoKey) {
      key = MutableSerializationRegistry.globalInstance().parseKey(
          ((LegacyProtoKey) key).getSerialization(InsecureSecretKeyAccess.get()),
          InsecureSecretKeyAccess.get());
    }
    if (key instanceof AesCmacKey) {
      return new MacVariant(chunked ? 5 : 4).constructPrimitive(key);
    }
    if (key instanceof HmacKey) {
      return new MacVariant(chunked ? 11 : 12).constructPrimitive(key);
    }
    throw new GeneralSecurityException("Unknown key class: " + key.getClass());
  }
}
