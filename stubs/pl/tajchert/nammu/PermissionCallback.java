/*
 * Replacement for the Nammu permission library (not served by any registry): the answer to one
 * permission request.
 */
package pl.tajchert.nammu;

public interface PermissionCallback {

    void permissionGranted();

    void permissionRefused();
}
