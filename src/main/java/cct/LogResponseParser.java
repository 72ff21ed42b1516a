package cct;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Reader;

import kotlin.io.TextStreamsKt;

/**
 * Reads a log backend's JSON answer, such as {"nextRequestWaitMillis":"5000"}.
 */
public final class LogResponseParser {
    /** The wait may be a number or, as int64 values are in JSON, a string of one. */
    public static LogResponse parse(Reader reader) throws JSONException {
        return new LogResponse(new JSONObject(TextStreamsKt.readText(reader)).optLong("nextRequestWaitMillis"));
    }
}
