/*
 * Fastjson value deserializer for array types. For a generic array type, it resolves the component
 * type, parses the JSON array into a list of that type, and converts the list to a matching array.
 * Primitive component classes go through ArrayCaster, other classes become a typed object array,
 * and non-class components become an Object[]. Any other type is handed back to the parser. The
 * class keeps no state, so the shared INSTANCE can serve every call.
 */
package unnamed;

import com.alibaba.fastjson.parser.DefaultJSONParser;

import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.ArrayList;
import java.util.List;

public class GenericArrayDeserializer implements ValueDeserializer {
    public final static GenericArrayDeserializer INSTANCE = new GenericArrayDeserializer();

    public GenericArrayDeserializer() {

    }

    @Override
    @SuppressWarnings({"rawtypes", "unchecked", "unused"})
    public <T> T deserialze(DefaultJSONParser parser, Type type, Object fieldName) {
        Object object;
        if (type instanceof GenericArrayType) {
            GenericArrayType clazz = (GenericArrayType) type;
            Type componentType = clazz.getGenericComponentType();
            if (componentType instanceof TypeVariable) {
                TypeVariable typeVariable = (TypeVariable) componentType;
                // A type variable is replaced by its first declared bound; for example, T extends
                // Number parses elements as Number, and an unbounded T parses them as Object.
                componentType = typeVariable.getBounds()[0];
            }
            List list = new ArrayList();
            // The list is filled with elements parsed as componentType before any conversion.
            parser.parseArray(componentType, list);
            if (componentType instanceof Class) {
                Class ele = (Class) componentType;
                // Primitive element classes need their own array class, because a list of boxed
                // values cannot fill a primitive array through toArray.
                if (ele == boolean.class) {
                    object = ArrayCaster.cast(list, boolean[].class, parser.c());
                } else if (ele == short.class) {
                    object = ArrayCaster.cast(list, short[].class, parser.c());
                } else if (ele == int.class) {
                    object = ArrayCaster.cast(list, int[].class, parser.c());
                } else if (ele == long.class) {
                    object = ArrayCaster.cast(list, long[].class, parser.c());
                } else if (ele == float.class) {
                    object = ArrayCaster.cast(list, float[].class, parser.c());
                } else if (ele == double.class) {
                    object = ArrayCaster.cast(list, double[].class, parser.c());
                } else {
                    // For reference classes, an array of exactly list.size() is created, so
                    // toArray writes into it; for example, T[] with T extends Number gives a
                    // Number[].
                    Object array = Array.newInstance(ele, list.size());
                    list.toArray((Object[]) array);
                    object = array;
                }
            } else {
                // For a non-class component, such as a parameterized List<String>[], the result is
                // a plain Object[].
                object = list.toArray();
            }
        } else {
            // Types that are not generic arrays are parsed by the parser itself, with the field
            // name.
            object = parser.a(fieldName);
        }

        // Unchecked cast: the caller's T must match the array type built here, or a
        // ClassCastException surfaces where the result is used.
        return (T) object;
    }

    @Override
    public int getTokenType() {
        return 12;
    }

}
