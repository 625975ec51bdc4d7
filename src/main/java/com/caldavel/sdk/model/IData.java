package com.caldavel.sdk.model;

/**
 * Declares no methods, so implementing it adds only a type.
 */
public interface IData {
}
