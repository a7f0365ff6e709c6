/*
 * Hands out one PropertiesManager per name from a static map, creating it on first lookup and
 * returning that same instance afterwards; the Class overload keys on the fully qualified class
 * name, so both overloads meet on one entry.
 */
package com.lordara.core.util;

import java.util.HashMap;

public class PropertiesRepository
{
    private static HashMap<String, PropertiesManager> repositories = new HashMap<String, PropertiesManager>();

    public static PropertiesManager getPropertyRepository(Class clazz)
    {
        return findOrCreate(clazz.getName());
    }

    public static PropertiesManager getPropertyRepository(String name)
    {
        return findOrCreate(name);
    }

    private static PropertiesManager findOrCreate(String name)
    {
        if(repositories.containsKey(name))
            return (PropertiesManager)repositories.get(name);

        PropertiesManager pm = new PropertiesManager();
        repositories.put(name, pm);
        return pm;
    }
}
