package app.camera;

import app.camerax.support.InstanceManager;

/** Holds what the proxy APIs share, such as the manager of their native instances. */
public class ApiRegistrar {
  public final InstanceManager instanceManager;

  public ApiRegistrar(InstanceManager instanceManager) {
    this.instanceManager = instanceManager;
  }
}
