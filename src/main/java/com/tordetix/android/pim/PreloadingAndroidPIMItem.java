/*
 * Reads each column named in a type map from the cursor once, during construction, then answers
 * the int-field getters from that cache instead. The constructor has to create valueMappings
 * before it calls preload, which fills it. Each getter uses the field's column name from
 * getColumnName as the key.
 */
package com.tordetix.android.pim;

import android.database.Cursor;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class PreloadingAndroidPIMItem extends AndroidPIMItem {
    private Map<String, Object> valueMappings;

    public PreloadingAndroidPIMItem(Cursor c, Map<Integer, String> columnNameMap, Map<String, Class> typeMap) {
        super(c, columnNameMap);
        this.valueMappings = new HashMap<String, Object>(typeMap.size());
        preload(typeMap);
    }
    
    protected void preload(Map<String, Class> typeMap) {
        for (String columnName: typeMap.keySet()) {
            Class type = typeMap.get(columnName);
            // Columns whose type is not String, String[] or Date are stored as null.
            Object value = null;
            if (type == String.class) {
                value = super.getString(columnName);
            } else if (type == String[].class) {
                value = super.getStringArray(columnName);
            } else if (type == Date.class) {
                value = super.getDate(columnName);
            }
            valueMappings.put(columnName, value);
        }
    }
    
    @Override
    public long getDate(int field, int index) {
        // The index argument is ignored because each field has a single cached value; unboxing the
        // Long throws NullPointerException when the entry is null or absent.
        return (Long) valueMappings.get(getColumnName(field));
    }

    @Override
    public String getString(int field, int index) {
        return (String) valueMappings.get(getColumnName(field));
    }

    @Override
    public String[] getStringArray(int field, int index) { 
        return (String[]) valueMappings.get(getColumnName(field));
    }
    
}
