/*
 * Writes a parsed value into a fixed index of a list instead of into an object field. When that
 * list is a JSONArray with a related array, the same slot of that array is written too. If the
 * JSONArray has a component type, the value is first cast through ArrayCaster.
 */
package unnamed;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.parser.b;

import java.lang.reflect.Array;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public final class IndexedListSetter extends ObjectFieldDeserializer {
    private final b config;
    private final int index;
    private final List list;

    public IndexedListSetter(b parser, List list, int index) {
        super(null, null);
        this.config = parser;
        this.index = index;
        this.list = list;
    }

    @Override
    public void setValue(Object object, Object value) {
        // The list slot is written first and in every case; the array copy below is extra.
        this.list.set(this.index, value);
        if (this.list instanceof JSONArray) {
            JSONArray jsonArray = (JSONArray) this.list;
            Object relatedArray = jsonArray.getRelatedArray();
            // The length check skips the array write when the index lies past the array's end, so
            // only the list receives the value.
            if (relatedArray != null && Array.getLength(relatedArray) > this.index) {
                Object element;
                // Without a component type the value goes into the array unchanged.
                if (jsonArray.getComponentType() != null) {
                    element = ArrayCaster.cast(value, jsonArray.getComponentType(), this.config.c());
                } else {
                    element = value;
                }
                Array.set(relatedArray, this.index, element);
            }
        }
    }

    @Override
    public void resolveEmpty(b parser, Object object, Type type, Map<String, Object> map) {
    }
}
