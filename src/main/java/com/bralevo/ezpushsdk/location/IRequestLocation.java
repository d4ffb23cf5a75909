/*
 * Callback through which a prepared location is handed over as text.
 */
package com.bralevo.ezpushsdk.location;

public interface IRequestLocation
{
    void locationPrepare(String location);
}
