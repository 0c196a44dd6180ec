/*
 * Adds no fields, so a cancellation reply carries only what GenericResponse holds.
 */
package com.dallarex.customer.model;

import com.veltenia.connection.GenericResponse;

import java.io.Serializable;

public class CancellationResponse extends GenericResponse implements Serializable {
}
