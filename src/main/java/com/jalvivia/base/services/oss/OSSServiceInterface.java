/*
 * Empty interface that declares no methods for implementers to provide.
 */
package com.jalvivia.base.services.oss;

public interface OSSServiceInterface {

}
