/*
 * Gson target for the version-check reply, of which only the status is read.
 */
package com.lanvelor.Model;

public class Version {
    public String status;
}
