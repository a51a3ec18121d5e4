// Stand-in for Atlassian's ContainerManager: the host's components by name, and the plug-in modules that each
// plug-in's atlassian-plugin.xml declares, created with constructor arguments taken by type from those components
// and with the components set through setters of their name, as Confluence does for actions.
package com.atlassian.spring.container;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import net.java.ao.RawEntity;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ContainerManager {
    private static final Map<String, Object> COMPONENTS = new LinkedHashMap<String, Object>();

    public static void registerComponent(String name, Object component) {
        COMPONENTS.put(name, component);
    }

    public static Object getComponent(String name) {
        return COMPONENTS.get(name);
    }

    public static <T> T autowire(Class<T> type) {
        // getConstructors returns constructors in no set order, so with several public ones the
        // choice here is unspecified; Spring picks one by annotation or by the arguments it can
        // satisfy.
        Constructor<?> constructor = type.getConstructors()[0];
        Class<?>[] parameterTypes = constructor.getParameterTypes();
        Object[] arguments = new Object[parameterTypes.length];
        for (int i = 0; i < parameterTypes.length; i++) {
            // With several components of this type, the last one registered wins silently; Spring
            // rejects such an ambiguous match unless one is marked primary.
            for (Object component : COMPONENTS.values())
                if (parameterTypes[i].isInstance(component))
                    arguments[i] = component;
            if (arguments[i] == null)
                throw new IllegalStateException("No component for " + parameterTypes[i].getName() + " of " + type.getName());
        }
        try {
            T created = type.cast(constructor.newInstance(arguments));
            for (Method method : type.getMethods()) {
                String name = method.getName();
                if (!name.startsWith("set") || name.length() == 3 || method.getParameterTypes().length != 1)
                    continue;
                Object component = COMPONENTS.get(Character.toLowerCase(name.charAt(3)) + name.substring(4));
                if (method.getParameterTypes()[0].isInstance(component))
                    method.invoke(created, component);
            }
            return created;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Creates the module (component, macro, action, REST resource, or a web-item's condition) of that key or name. */
    public static Object createModule(String pluginKey, String moduleKey) {
        Element module = findModule(pluginKey, moduleKey);
        NodeList conditions = module.getElementsByTagName("condition");
        Element declaring = conditions.getLength() > 0 ? (Element) conditions.item(0) : module;
        try {
            return autowire(Class.forName(declaring.getAttribute("class")));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Answers the entity classes of the plug-in's ActiveObjects module. */
    @SuppressWarnings("unchecked")
    public static Class<? extends RawEntity<?>>[] getEntities(String pluginKey) {
        NodeList entities = findModule(pluginKey, "ao-module").getElementsByTagName("entity");
        Class<?>[] classes = new Class<?>[entities.getLength()];
        try {
            for (int i = 0; i < classes.length; i++)
                classes[i] = Class.forName(entities.item(i).getTextContent().trim());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return (Class<? extends RawEntity<?>>[]) classes;
    }

    /** Answers the template that the action of that name shows for that result. */
    public static String getView(String pluginKey, String actionName, String result) {
        NodeList results = findModule(pluginKey, actionName).getElementsByTagName("result");
        for (int i = 0; i < results.getLength(); i++)
            if (((Element) results.item(i)).getAttribute("name").equals(result))
                return results.item(i).getTextContent().trim().replaceFirst("^/", "");
        throw new IllegalStateException("No view for " + result + " of " + actionName);
    }

    private static Element findModule(String pluginKey, String moduleKey) {
        try {
            for (URL url : Collections.list(ContainerManager.class.getClassLoader().getResources("atlassian-plugin.xml"))) {
                Document descriptor = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(url.openStream());
                if (!descriptor.getDocumentElement().getAttribute("key").equals(pluginKey))
                    continue;
                NodeList elements = descriptor.getElementsByTagName("*");
                for (int i = 0; i < elements.getLength(); i++) {
                    Element element = (Element) elements.item(i);
                    if (element.getAttribute("key").equals(moduleKey) || element.getAttribute("name").equals(moduleKey))
                        return element;
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("No module " + moduleKey + " in " + pluginKey);
    }
}
