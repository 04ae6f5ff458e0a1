// Stand-in for React Native's NativeModule (the real bridge needs native code that cannot run on
// the JVM): a Java module that JS reaches as NativeModules.<getName()>.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
