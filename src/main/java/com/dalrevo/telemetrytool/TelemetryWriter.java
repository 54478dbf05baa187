/*
 * Declares one operation that writes flight telemetry, together with a key list, to a stream.
 */
package com.dalrevo.telemetrytool;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public interface TelemetryWriter {

    void write(
            OutputStream out,
            FlightTelemetry telemetry,
            List<TelemetryKey> keys) throws IOException;
}
