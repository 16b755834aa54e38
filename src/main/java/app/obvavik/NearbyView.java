/*
 * Empty marker interface that NearbyFragment implements; code holding a NearbyView casts it back
 * to NearbyFragment.
 */
package app.obvavik;

public interface NearbyView {
}
