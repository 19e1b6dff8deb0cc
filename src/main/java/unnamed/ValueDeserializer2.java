/*
 * Deserializes a field by letting the fastjson parser read the next value as an object and casting
 * it, unchecked, to the requested type.
 */
package unnamed;

import java.lang.reflect.Type;

import com.alibaba.fastjson.parser.DefaultJSONParser;

public class ValueDeserializer2 implements ValueDeserializer {
	
	public static final ValueDeserializer2 INSTANCE = new ValueDeserializer2();
	
	@SuppressWarnings("unchecked")
	@Override
	public <T> T deserialize(DefaultJSONParser parser, Type clazz, Object fieldName) {
		return (T) parser.parseObject();
	}

	@Override
	public int getTokenType() {
		return 12;
	}

}
