/*
 * Converts the current fastjson token into a Number of the requested type. Lexer code 2 is read as
 * a long and code 3 as a BigDecimal, each followed by `lexer.a(16)` before returning. Any other
 * token is parsed generically by `parser.m()` and converted through ArrayCaster, and Double
 * targets in the first two branches reparse the token text instead.
 */
package unnamed;

import java.lang.reflect.Type;
import java.math.BigDecimal;

public class NumberDeserializer implements ValueDeserializer {
    public final static NumberDeserializer INSTANCE = new NumberDeserializer();

    @Override
    @SuppressWarnings("unchecked")
    public <T> T deserialize(com.alibaba.fastjson.parser.b parser, Type clazz, Object fieldName) {
        Number decimalValue;
        com.alibaba.fastjson.parser.c lexer = parser.n();
        if (lexer.a() == 2) {
            if (clazz == Double.TYPE || clazz == Double.class) {
                String val = lexer.t();
                lexer.a(16);
                return (T) Double.valueOf(Double.parseDouble(val));
            }
            long longVal = lexer.r();
            lexer.a(16);
            if (clazz == Short.TYPE || clazz == Short.class) {
                return (T) Short.valueOf((short) longVal);
            }
            if (clazz == Byte.TYPE || clazz == Byte.class) {
                return (T) Byte.valueOf((byte) longVal);
            }
            // Values outside the int range become Long, so 3000000000 yields a Long and 42 yields
            // an Integer. Short and Byte targets are narrowed by a cast before this point, so
            // 70000 read as a Short wraps to 4464.
            if (longVal < -2147483648L || longVal > 2147483647L) {
                return (T) Long.valueOf(longVal);
            }
            return (T) Integer.valueOf((int) longVal);
        } else if (lexer.a() == 3) {
            if (clazz == Double.TYPE || clazz == Double.class) {
                String val = lexer.t();
                lexer.a(16);
                return (T) Double.valueOf(Double.parseDouble(val));
            }
            BigDecimal decimal = lexer.k();
            decimalValue = decimal;
            lexer.a(16);
            if (clazz == Short.TYPE || clazz == Short.class) {
                return (T) Short.valueOf(decimal.shortValue());
            }
            if (clazz == Byte.TYPE || clazz == Byte.class) {
                return (T) Byte.valueOf(decimal.byteValue());
            }
            // Targets other than Double, Short and Byte, including Integer and Float, receive the
            // BigDecimal itself. `shortValue` and `byteValue` drop the fraction and may wrap.
            return (T) decimalValue;
        } else {
            Object value = parser.m();
            // A null parse result returns null even for primitive targets.
            if (value == null) {
                return null;
            }
            if (clazz == Double.TYPE || clazz == Double.class) {
                return (T) ArrayCaster.toDouble(value);
            }
            if (clazz == Short.TYPE || clazz == Short.class) {
                return (T) ArrayCaster.toShort(value);
            }
            return (clazz == Byte.TYPE || clazz == Byte.class) ? (T) ArrayCaster.toByte(value) : (T) ArrayCaster.toNumber(value);
        }
    }

    @Override
    public int getTokenType() {
        return 2;
    }
}
