/*
 * Raised by Naming when its registry is missing or already loaded.
 */
package ermi;

public class RegistryNotLoadedException extends RemoteException{

  public RegistryNotLoadedException(String s) {
    super(s);
  }
}
