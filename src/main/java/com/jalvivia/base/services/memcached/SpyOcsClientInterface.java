/*
 * Marker interface with no methods, implemented by SpyOcsClient.
 */
package com.jalvivia.base.services.memcached;

public interface SpyOcsClientInterface {

}
