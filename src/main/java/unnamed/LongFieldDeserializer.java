/*
 * Reads one long-typed bean field during fastjson parsing. An integer literal takes a fast path, a
 * JSON null becomes null, and any other token is parsed generically and cast. The value is set on
 * the bean, or put into fieldValues under the field name when no instance exists yet.
 */
package unnamed;

import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.JSONLexer;
import com.alibaba.fastjson.parser.JSONToken;
import com.alibaba.fastjson.parser.ParserConfig;

import java.lang.reflect.Type;
import java.util.Map;

public class LongFieldDeserializer extends ObjectFieldDeserializer {

    private final ValueDeserializer fieldDeserializer;

    public LongFieldDeserializer(ParserConfig mapping, Class<?> clazz, FieldInfo fieldInfo){
        super(clazz, fieldInfo);

        // Used only by getFastType to report the expected token type.
        this.fieldDeserializer = mapping.a(fieldInfo);
    }

    @Override
    public void deserialize(DefaultJSONParser parser, Object beanInstance, Type objType, Map<String, Object> fieldValues) {
        JSONLexer lexer = parser.getLexer();
        if (lexer.token() == JSONToken.LITERAL_INT) {
            long longValue = lexer.longValue();
            // Advances the lexer while hinting that a comma comes next, leaving it past the
            // consumed value.
            lexer.nextToken(JSONToken.COMMA);
            if (beanInstance == null) {
                fieldValues.put(fieldInfo.getName(), longValue);
            } else {
                super.setValue(beanInstance, longValue);
            }
        } else {
            Long value;
            if (lexer.token() == JSONToken.NULL) {
                value = null;
                lexer.nextToken(JSONToken.COMMA);
            } else {
                Object objValue = parser.parse();
                value = ArrayCaster.castToLong(objValue);
            }

            // A null is stored only for non-primitive fields, so a JSON null on a primitive long
            // field leaves it untouched instead of assigning null.
            if (value != null || getFieldClass() != long.class) {
                if (beanInstance == null) {
                    fieldValues.put(this.fieldInfo.getName(), value);
                } else {
                    super.setValue(beanInstance, value);
                }
            }
        }
    }

    @Override
    public int getFastType() {
        return fieldDeserializer.getTokenType();
    }
}
