/*
 * Checks that MAC and PRF primitives built through numbered MacVariant and PrfVariant instances
 * give the same tags and outputs as the primitive Tink returns for the same keyset. For each
 * predefined parameter set the test generates a keyset, rewraps its primary key as a
 * LegacyProtoKey inside a hand-made entry, and passes the key, the entry or the real primary entry
 * to a variant. assertSameTag and assertSameOutput always take their reference value from the
 * handle through RegistryConfiguration, so a variant passes only if it reproduces the keyset's own
 * result. The test also checks that a key of the wrong kind is rejected, and that each listed
 * variant's get() result can generate a usable keyset.
 */
package com.google.crypto.tink;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import com.google.crypto.tink.internal.*;
import com.google.crypto.tink.mac.*;
import com.google.crypto.tink.prf.*;
import com.google.crypto.tink.subtle.prf.StreamingPrf;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import org.junit.BeforeClass;
import org.junit.Test;

/** The Tink variants MacVariant and PrfVariant. */
public class TinkVariantTest {
  /**
   * Fixed input for every compute and verify call, so a variant's result and the reference result
   * are computed over the same bytes.
   */
  private static final byte[] DATA = "tink variant".getBytes(UTF_8);

  /**
   * Runs once before any test, because key generation and the RegistryConfiguration lookups below
   * depend on the MAC and PRF types being registered.
   */
  @BeforeClass
  public static void register() throws Exception {
    MacConfig.register();
    PrfConfig.register();
  }

  @Test
  public void primitivesFromKeysEntriesTemplatesAndParameters() throws Exception {
    for (Parameters parameters : new Parameters[] {
        PredefinedMacParameters.AES_CMAC, PredefinedMacParameters.HMAC_SHA512_256BITTAG}) {
      var handle = KeysetHandle.generateNew(parameters);
      // The entry reports id 1, ENABLED and primary whatever the handle holds, so only the key
      // inside it comes from the keyset.
      var legacyEntry = entry(legacy(handle.getPrimary().getKey()));
      assertSameTag(Mac.class, mac(0).constructPrimitive(legacyEntry.getKey()), handle);
      assertSameTag(ChunkedMac.class, mac(0).create(legacyEntry), handle);
      assertSameTag(Mac.class, mac(1).create(legacyEntry), handle);
      assertSameTag(Mac.class, mac(2).create(handle.getPrimary()), handle);
      assertSameTag(ChunkedMac.class, mac(3).create(handle.getPrimary()), handle);
      // Variant 2 works with the handle's real primary entry but must reject the same key once it
      // is rewrapped as a legacy entry.
      assertThrows(GeneralSecurityException.class, () -> mac(2).create(legacyEntry));
    }
    for (Parameters parameters : new Parameters[] {PredefinedPrfParameters.AES_CMAC_PRF,
        PredefinedPrfParameters.HKDF_SHA256, PredefinedPrfParameters.HMAC_SHA512_PRF}) {
      var handle = KeysetHandle.generateNew(parameters);
      var legacyEntry = entry(legacy(handle.getPrimary().getKey()));
      // Variant 0 is tried through both constructPrimitive and create, while variant 1 is tried
      // only with the real entry, and it must throw on the legacy one.
      assertSameOutput(prf(0).constructPrimitive(legacyEntry.getKey()), handle);
      assertSameOutput(prf(0).create(legacyEntry), handle);
      assertSameOutput(prf(1).create(handle.getPrimary()), handle);
      assertThrows(GeneralSecurityException.class, () -> prf(1).create(legacyEntry));
    }
    KeysetHandle hkdf = KeysetHandle.generateNew(PredefinedPrfParameters.HKDF_SHA256);
    // assertSameOutput reads variant 5's result as a StreamingPrf if it is one, otherwise as a
    // Prf.
    assertSameOutput(prf(5).constructPrimitive(hkdf.getPrimary().getKey()), hkdf);
    Key macKey = KeysetHandle.generateNew(PredefinedMacParameters.AES_CMAC).getPrimary().getKey();
    // A key of the other family surfaces as a ClassCastException, not as a
    // GeneralSecurityException.
    assertThrows(ClassCastException.class, () -> mac(0).constructPrimitive(hkdf.getPrimary().getKey()));
    assertThrows(ClassCastException.class, () -> prf(0).constructPrimitive(macKey));

    // get: templates and parameters that make MAC and PRF keys.
    for (int variant : new int[] {6, 7, 8, 9, 10, 13, 14, 15, 16, 17, 18}) {
      // Only checks that getPrimitive does not throw; no tag is compared for these variants.
      handle(mac(variant).get()).getPrimitive(RegistryConfiguration.get(), Mac.class);
    }
    for (int variant : new int[] {2, 4, 7, 9, 10, 11, 12, 13}) {
      handle(prf(variant).get()).getPrimitive(RegistryConfiguration.get(), PrfSet.class);
    }
  }

  private static com.google.crypto.tink.mac.MacVariant mac(int variant) {
    return new com.google.crypto.tink.mac.MacVariant(variant);
  }

  private static com.google.crypto.tink.prf.PrfVariant prf(int variant) {
    return new com.google.crypto.tink.prf.PrfVariant(variant);
  }

  private static KeysetHandle handle(Object templateOrParameters) throws GeneralSecurityException {
    // Anything that is not a KeyTemplate is cast to Parameters, so an object of any other type
    // fails here with a ClassCastException.
    return templateOrParameters instanceof KeyTemplate
        ? KeysetHandle.generateNew((KeyTemplate) templateOrParameters)
        : KeysetHandle.generateNew((Parameters) templateOrParameters);
  }

  /** primitive is a kind and computes and verifies the tag Tink computes with handle. */
  private static void assertSameTag(Class<?> kind, Object primitive, KeysetHandle handle)
      throws Exception {
    // The reference tag; verifyMac throws on a mismatch, so each verification below is itself an
    // assertion.
    byte[] tag = handle.getPrimitive(RegistryConfiguration.get(), Mac.class).computeMac(DATA);
    if (kind == Mac.class) {
      assertArrayEquals(tag, ((Mac) primitive).computeMac(DATA));
      ((Mac) primitive).verifyMac(tag, DATA);
      return;
    }
    // The chunked path feeds all of DATA in one update, and then verifies using a separate
    // verification object that is seeded with the reference tag.
    var computation = ((ChunkedMac) primitive).createComputation();
    computation.update(ByteBuffer.wrap(DATA));
    assertArrayEquals(tag, computation.computeMac());
    var verification = ((ChunkedMac) primitive).createVerification(tag);
    verification.update(ByteBuffer.wrap(DATA));
    verification.verifyMac();
  }

  /** A Prf or StreamingPrf gives the output Tink's PrfSet gives with handle. */
  private static void assertSameOutput(Object primitive, KeysetHandle handle) throws Exception {
    // Both paths produce 16 bytes: the streaming path must fill the buffer in one read (read
    // returns 16), and the Prf path replaces the array with its own result.
    byte[] output = new byte[16];
    if (primitive instanceof StreamingPrf) {
      assertEquals(16, ((StreamingPrf) primitive).computePrf(DATA).read(output));
    } else {
      output = ((Prf) primitive).compute(DATA, 16);
    }
    assertArrayEquals(handle.getPrimitive(RegistryConfiguration.get(), PrfSet.class)
        .computePrimary(DATA, 16), output);
  }

  /**
   * Serializes through the global registry into a ProtoKeySerialization; both steps need
   * InsecureSecretKeyAccess because the secret key bytes are exposed.
   */
  private static LegacyProtoKey legacy(Key key) throws GeneralSecurityException {
    return new LegacyProtoKey(MutableSerializationRegistry.globalInstance().serializeKey(
        key, ProtoKeySerialization.class, InsecureSecretKeyAccess.get()), InsecureSecretKeyAccess.get());
  }

  private static KeysetHandleInterface.Entry entry(Key key) {
    return new KeysetHandleInterface.Entry() {
      @Override public Key getKey() { return key; }
      @Override public KeyStatus getStatus() { return KeyStatus.ENABLED; }
      @Override public int getId() { return 1; }
      @Override public boolean isPrimary() { return true; }
    };
  }
}
