/* Stand-in for libmsaoaidsec.so, the native library of the device identifier SDK: a device's
 * identifier service that cannot be had here. It only has to load; the SDK stand-in in stubs/java
 * does the rest. */
int msaoaidsec_stub_loaded(void) { return 1; }
