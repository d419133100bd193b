/*
 * Builds runtime proxies for a requested interface, and every proxy from one instance shares the
 * single invocation handler created with that instance.
 */
package com.facebook.ads.internal.dynamicloading;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import unnamed.ProxyInvocationHandler;

public final class b {
  public final ProxyInvocationHandler b;
  public Method a;

  public b() {
    this.b = new ProxyInvocationHandler(this, (byte) 1);
  }

  public final Object a(Class iface) {
    InvocationHandler invocationHandler = this.b;
    // Proxies are defined in DynamicLoaderFallback's class loader, so iface must be visible from
    // that loader.
    return iface.cast(Proxy.newProxyInstance(DynamicLoaderFallback.class.getClassLoader(),
        new Class[]{iface}, invocationHandler));
  }
}
