/*
 * Contract for a fastjson value reader that reports its expected token type and parses values.
 */
package unnamed;

import com.alibaba.fastjson.parser.DefaultJSONParser;

import java.lang.reflect.Type;

public abstract interface ValueDeserializer {
    public abstract int getTokenType();

    public abstract <T> T deserialize(DefaultJSONParser parser, Type type, Object key);
}
