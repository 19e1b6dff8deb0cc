/*
 * Reads one JSON field as a String for the fastjson parser, turning a non-string value into its
 * toString text. The mapping given to the constructor supplies the ValueDeserializer whose token
 * type a() returns.
 */
package unnamed;

import java.lang.reflect.Type;
import java.util.Map;

public class StringFieldDeserializer extends ObjectFieldDeserializer {

    private final ValueDeserializer valueDeserializer;

    public StringFieldDeserializer(com.alibaba.fastjson.parser.h mapping, Class<?> clazz, FieldInfo fieldInfo){
        super(clazz, fieldInfo);
        valueDeserializer = mapping.a(fieldInfo);
    }

    @Override
    public void a(com.alibaba.fastjson.parser.b parser, Object object, Type fieldType, Map<String, Object> fieldValues) {
        com.alibaba.fastjson.parser.c lexer = parser.n();
        String val = null;
        // 4: 字符串token, 16: 逗号token
        if(lexer.a() == 4) {
            val = lexer.l();
            lexer.a(16);
        }else {
            Object obj = parser.m();
            if(obj != null) {
                val = obj.toString();
            }
        }
        // With no target object the value goes into fieldValues under the key from a.c();
        // otherwise it is set on the object.
        if(object == null) {
            fieldValues.put(a.c(), val);
        }else {
            a(object,val);
        }
    }

    @Override
    public int a() {
        return valueDeserializer.getTokenType();
    }

}
