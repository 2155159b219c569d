/*
 * Declares an empty final class with no fields or methods.
 */
package com.torvevia.hiwayservices.Service;

public final class ServiceManager$$ExternalSyntheticApiModelOutline0 {
}
