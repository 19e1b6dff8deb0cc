/*
 * fastjson field deserializer that stores each received value in a Map under one fixed key instead
 * of in an object field.
 */
package unnamed;

import com.alibaba.fastjson.parser.DefaultJSONParser;

import java.lang.reflect.Type;
import java.util.Map;

public final class MapFieldDeserializer extends ObjectFieldDeserializer {

    private final String key;
    private final Map map;

    public MapFieldDeserializer(Map map, String key) {
        // No field metadata is passed to the parent, as the value goes to the map.
        super(null, null);
        this.key = key;
        this.map = map;
    }

    @Override
    public void parseField(DefaultJSONParser parser, Object object, Type fieldType, Map<String, Object> otherFields) {}

    @Override
    public void setValue(Object object, Object value) {
        // The target object is ignored; each call overwrites the earlier value stored under the
        // key.
        this.map.put(this.key, value);
    }
}
