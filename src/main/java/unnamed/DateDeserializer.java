/*
 * A Fastjson value deserializer that turns a parsed JSON value into a java.sql.Date. The cast hook
 * tries, in order: an existing date, then a number taken as epoch milliseconds. Strings go through
 * an ISO 8601 scan, then the parser's DateFormat, then a long of epoch milliseconds. Any other
 * type ends in a JSONException.
 */
package unnamed;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.JSONScanner;

import java.lang.reflect.Type;
import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;

public class DateDeserializer extends AbstractDateDeserializer implements ValueDeserializer {
    public static final DateDeserializer INSTANCE = new DateDeserializer();

    @Override
    protected <T> T cast(DefaultJSONParser parser, Type clazz, Object fieldName, Object val) {

        if (val == null) {
            return null;
        }

        if (val instanceof java.util.Date) {
            return (T) new Date(((java.util.Date) val).getTime());
        }

        if (val instanceof Number) {
            return (T) new Date(((Number) val).longValue());
        }

        if (val instanceof String) {
            String strVal = (String) val;
            // An empty string maps to null rather than to an error.
            if (strVal.length() == 0) {
                return null;
            }

            JSONScanner dateLexer = new JSONScanner(strVal);
            try {
                if (dateLexer.scanISO8601DateIfMatch()) {
                    java.util.Calendar calendar = dateLexer.getCalendar();
                    return (T) new Date(calendar.getTimeInMillis());
                }

                DateFormat dateFormat = parser.getDateFormat();
                try {
                    java.util.Date date = dateFormat.parse(strVal);
                    return (T) new Date(date.getTime());
                } catch (ParseException e) {
                    // skip
                }

                // A string that neither earlier step accepts must be a decimal long here.
                // Otherwise Long.parseLong throws NumberFormatException, which this method does
                // not catch.
                long longValue = Long.parseLong(strVal);
                return (T) new Date(longValue);
            } finally {
                // Closes the scanner on every way out of the string branch, including that
                // exception.
                dateLexer.close();
            }
        }

        throw new JSONException("parse error : " + val);
    }

    @Override
    public int getTokenType() {
        return 2;
    }
}
