/*
 * Declares an empty public class with no fields or methods.
 */
package com.telbedor.blue.server;

public class ApiConfig {
}
