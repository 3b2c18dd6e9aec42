// Stand-in for the Flutter embedding's MessageCodec (not served by any registry). The in-memory
// host passes values as objects, so a codec only names how a channel would encode them.
package io.flutter.plugin.common;

public interface MessageCodec<T> {}
