package com.dalrevo.common.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.invoke.MethodType;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

/**
 * provides some support for work with Reflection API.
 */
public final class Reflections {
    /**
     * Classes of array of primitive values.
     */
    private static final Class<?>[] PRIMITIVE_ARRAY_CLASSES = {
        boolean[].class, byte[].class, char[].class,
        double[].class, float[].class, int[].class,
        long[].class, short[].class,
    };
    /**
     * Caches the constructors of simple data types that take a string as input.
     * <p>
     * This map is thread safe.</p>
     */
    private static final Map<Class<?>, Constructor<?>> STRING_BASED_CONSTRUCTORS
        = Collections.synchronizedMap(new HashMap<Class<?>, Constructor<?>>());
    /**
     * Caches the annotations of properties.
     * <p>
     * Thread safe.</p>
     */
    private static final ConcurrentMap<Field, Map<Class<? extends Annotation>, Annotation>> FIELD_ANNOTATIONS
        = new ConcurrentHashMap<>();

    /**
     * Initializes new instance of Reflections class.
     */
    private Reflections() {
    }

    /**
     * Indicates whether the type is array.
     *
     * @param type The type to check.
     * @return True if the object is array; false, if not.
     * @exception java.lang.IllegalArgumentException The argument is null.
     */
    public static boolean isArray(final Class<?> type) {
        if (type == null) {
            throw new IllegalArgumentException("type");
        }
        return type.isArray();
    }

    /**
     * Indicates whether the type is some collection.
     *
     * @param type The type to check.
     * @return True if the object is collection; false, if not.
     * @exception java.lang.IllegalArgumentException The argument is null.
     */
    public static boolean isCollection(final Class<?> type) {
        if (type == null) {
            throw new IllegalArgumentException("type");
        }
        return Collection.class.isAssignableFrom(type);
    }

    /**
     * Returns the type of data that will be the value of the element if the collection.
     * If the field is not a collection - returns null.
     *
     * @param field The collection field.
     * @return Type of element of collection or null if the field is not any collection.
     */
    public static Class<?> getActualType(final Field field) {
        if (field == null) {
            throw new IllegalArgumentException("field");
        }
        // A raw or non-generic field type has no type arguments to return.
        if (!(field.getGenericType() instanceof ParameterizedType)) {
            return null;
        }
        final ParameterizedType paramType = (ParameterizedType) field.getGenericType();
        final Type[] actualTypes = paramType.getActualTypeArguments();
        if (actualTypes == null || actualTypes.length == 0) {
            return null;
        }
        // Only the first type argument is returned, so for a Map field this yields the key type; a
        // wildcard or type variable argument is no class and gives null.
        return actualTypes[0] instanceof Class ? (Class<?>) actualTypes[0] : null;
    }

    /**
     * Gets the field with specified name on target object.
     *
     * @param name The name of the field.
     * @param obj The object.
     * @return Field with specified name or null if such field does not exist.
     * @exception java.lang.IllegalArgumentException The obj is null.
     */
    public static Field getField(final String name, final Object obj) {
        if (obj == null) {
            throw new IllegalArgumentException("obj");
        }
        try {
            // Only fields declared directly on the runtime class are found; inherited fields yield
            // null, which the value accessors then reject as a missing field.
            return obj.getClass().getDeclaredField(name);
        } catch (SecurityException | NoSuchFieldException ex) {
            return null;
        }
    }

    /**
     * Finds a property setter method for the specified field.
     * Returns null if the method is not found.
     *
     * @param field The field to find its setter method.
     * @return Setter method for the fields specified.
     * @exception java.lang.IllegalArgumentException The field is null or have no name.
     */
    public static Method fieldToSetter(final Field field) {
        if (field == null || Strings.isNullOrEmpty(field.getName())) {
            throw new IllegalArgumentException("field");
        }
        final String fieldName = field.getName();
        // The first character is upper-cased and the rest kept, so field "speed" maps to
        // "setSpeed" and "URL" stays "setURL".
        final String setterName = "set"
                + fieldName.substring(0, 1).toUpperCase()
                + fieldName.substring(1);
        final Class<?> clazz = field.getDeclaringClass();
        Method setter = null;
        try {
            // getMethod finds only public methods, and the parameter type must match the field
            // type exactly; a setter taking a supertype is not found.
            setter = clazz.getMethod(setterName, field.getType());
        } catch (SecurityException | NoSuchMethodException ex) {
        }
        return setter;
    }

    /**
     * Makes attempts to find a property getter method for specified field.
     * Returns null if the method is not found.
     *
     * @param field The field to find its getter method.
     * @return Getter method for specified field.
     * @exception java.lang.IllegalArgumentException The field is null or have no name.
     */
    public static Method fieldToGetter(final Field field) {
        if (field == null || Strings.isNullOrEmpty(field.getName())) {
            throw new IllegalArgumentException("field");
        }
        final String fieldName = field.getName();
        final String getterName = "get"
                + fieldName.substring(0, 1).toUpperCase()
                + fieldName.substring(1);
        final Class<?> clazz = field.getDeclaringClass();
        Method getter = null;
        try {
            // Only a public no-argument "get" method is looked up; "is" getters for booleans are
            // not tried, so those fall through to direct field access.
            getter = clazz.getMethod(getterName);
        } catch (SecurityException | NoSuchMethodException ex) {
        }
        return getter;
    }

    /**
     * Returns the value of field using its name.
     *
     * @param name The name of field.
     * @param obj The target object.
     * @return Value of the field.
     */
    public static Object getFieldValue(final String name, final Object obj) {
        try {
            // Every failure, including a missing field, is wrapped in an unchecked
            // RuntimeException so callers need no checked handling.
            return getFieldValueImpl(getField(name, obj), obj);
        } catch (final Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Returns the value of field using its descriptor.
     *
     * @param field The field.
     * @param obj The target object.
     * @return Value of the field.
     */
    public static Object getFieldValue(final Field field, final Object obj) {
        try {
            return getFieldValueImpl(field, obj);
        } catch (final Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Returns the value of the field.
     * The method uses the getter method or switching the accessible property.
     *
     * @param field The field.
     * @param obj The object.
     * @return Value of field.
     * @exception java.lang.IllegalArgumentException The field or obj is null.
     * @throws java.lang.IllegalAccessException
     * @throws java.lang.reflect.InvocationTargetException
     */
    private static Object getFieldValueImpl(final Field field, final Object obj)
            throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        if (field == null) {
            throw new IllegalArgumentException("field");
        }
        if (obj == null) {
            throw new IllegalArgumentException("obj");
        }

        // An already accessible field is read directly and the getter is skipped, so getter side
        // effects do not run for public fields.
        if (field.isAccessible()) {
            return field.get(obj);
        }

        final Method getter = fieldToGetter(field);
        if (getter != null) {
            return getter.invoke(obj);
        }

        // At this point the flag is known to be false, so restoring it afterwards always turns
        // access back off, even when get throws.
        final boolean wasAccess = field.isAccessible();
        field.setAccessible(true);
        try {
            return field.get(obj);
        } finally {
            field.setAccessible(wasAccess);
        }
    }

    /**
     * Sets the field value for specified object.
     *
     * @param name The field name.
     * @param obj The target object.
     * @param value The value to set.
     */
    public static void setFieldValue(final String name, final Object obj, final Object value) {
        try {
            setFieldValueImpl(getField(name, obj), obj, value);
        } catch (final Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Sets the field value for specified object.
     *
     * @param field The field descriptor.
     * @param obj The target object.
     * @param value The value to set.
     */
    public static void setFieldValue(final Field field, final Object obj, final Object value) {
        try {
            setFieldValueImpl(field, obj, value);
        } catch (final Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Sets the value of field.
     * The method uses the setter method or switching the accessible property.
     *
     * @param field The field to set value for.
     * @param obj The object to set value for.
     * @param value New value.
     * @exception java.lang.IllegalArgumentException The field or obj is null.
     * @throws java.lang.IllegalAccessException
     * @throws java.lang.reflect.InvocationTargetException
     */
    private static void setFieldValueImpl(final Field field, final Object obj, final Object value)
            throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        if (field == null) {
            throw new IllegalArgumentException("field");
        }
        if (obj == null) {
            throw new IllegalArgumentException("obj");
        }
        // Same order as reading: direct set for accessible fields, then the public setter, then a
        // temporary accessibility switch.
        if (field.isAccessible()) {
            field.set(obj, value);
            return;
        }
        final Method setter = fieldToSetter(field);
        if (setter != null) {
            setter.invoke(obj, value);
        } else {
            final boolean wasAccess = field.isAccessible();
            field.setAccessible(true);
            try {
                field.set(obj, value);
            } finally {
                field.setAccessible(wasAccess);
            }
        }
    }

    /**
     * Returns the annotation of specified type from field.
     *
     * @param <T> The type of annotation.
     * @param field The field to get its annotation.
     * @param annotationClass The type of annotation.
     * @return Annotation of specified type.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Annotation> T getAnnotation(final Field field, final Class<T> annotationClass) {
        Preconditions.checkNotNull(field);
        Preconditions.checkNotNull(annotationClass);

        // Annotations are cached per Field object; repeated lookups on the same field avoid
        // calling getDeclaredAnnotations again.
        Map<Class<? extends Annotation>, Annotation> map = FIELD_ANNOTATIONS.get(field);
        if (map == null) {
            final Annotation[] annotations = field.getDeclaredAnnotations();

            map = new HashMap<>(annotations.length);
            for (final Annotation annotation : annotations) {
                if (annotation != null) {
                    map.put(annotation.annotationType(), annotation);
                }
            }

            // putIfAbsent keeps the first map stored when two threads race, so every caller ends
            // up reading the same cached map.
            final Map<Class<? extends Annotation>, Annotation> newMap = FIELD_ANNOTATIONS.putIfAbsent(field, map);
            if (newMap != null) {
                map = newMap; // Another thread has already cached the annotations; use its set.
            }
        }

        // A field without the requested annotation returns null; the cached map is never modified
        // after publication.
        return (T) map.get(annotationClass);
    }

    /**
     * Casts the object to array.
     *
     * @param obj The object to cast.
     * @return Array of object.
     */
    public static Object[] castToArray(final Object obj) {
        if (obj == null) {
            return null;
        }
        Object[] res = null;
        for (final Class<?> primitiveArrayClass : PRIMITIVE_ARRAY_CLASSES) {
            // Primitive arrays cannot be cast to Object[], so their elements are boxed one by one,
            // e.g. int[]{1,2} becomes Object[]{1,2}.
            if (obj.getClass().isAssignableFrom(primitiveArrayClass)) {
                final int count = Array.getLength(obj);
                res = new Object[count];
                for (int i = 0; i < count; ++i) {
                    res[i] = Array.get(obj, i);
                }
                break;
            }
        }
        if (res == null) {
            // Anything not a primitive array is cast directly; a non-array object throws
            // ClassCastException here.
            res = (Object[])obj;
        }
        return res;
    }

    /**
     * Casts the specified value to enumeration value.
     *
     * @param field The field of class with enumeration type.
     * @param value value to cast.
     * @return The cast enumeration value or null if the input is empty.
     * @exception java.lang.IllegalArgumentException The field is not specified.
     * @exception java.lang.IllegalArgumentException The field value type is not enumeration.
     * @exception java.lang.IllegalArgumentException The value is not in field enumeration.
     */
    public static Enum<?> castToEnumValue(final Field field, final Object value) {
        if (field == null) {
            throw new IllegalArgumentException("The field is not specified.");
        }
        if (value == null) {
            return null;
        }
        final String stringVal = value.toString();
        // An Integer value, or a string that parses as an integer, is matched by ordinal rather
        // than by name, so "1" selects the second constant.
        Integer ordinal = (value instanceof Integer) ? (Integer) value : null;
        if (ordinal == null && !Strings.isNullOrEmpty(stringVal)) {
            try {
                ordinal = Integer.parseInt(stringVal);
            } catch (NumberFormatException e) {
                ordinal = null;
            }
        }
        final Class<?> fieldValueType = field.getType();
        if (!fieldValueType.isEnum()) {
            throw new IllegalArgumentException(String.format(
                "(value) The value %s cannot be assigned to the field %s: the type of the field is not the enumeration.",
                stringVal, field.getName()));
        }
        @SuppressWarnings("unchecked")
        final Class<? extends Enum<?>> enumValueType = (Class<? extends Enum<?>>) fieldValueType;
        final Enum<?>[] enumValues = enumValueType.getEnumConstants();
        for (Enum<?> item : enumValues) {
            if (ordinal != null) {
                if (item.ordinal() == ordinal) {
                    return item;
                }
            } else if (item.name().compareToIgnoreCase(stringVal) == 0) {
                return item;
            }
        }
        throw new IllegalArgumentException(String.format(
            "(value) The value %s cannot be assigned to the field %s: there is not such element in the enumeration %s.",
            stringVal, field.getName(), fieldValueType.getSimpleName()));
    }

    /**
     * Converts the string value to value of specified type.
     *
     * @param sourceStr The source string.
     * @param targetType The target type.
     * @return Converted value.
     */
    @SuppressWarnings("ThrowableResultIgnored")
    public static Object castStringToType(final String sourceStr, final Class<?> targetType) {
        // A primitive target type is converted as its wrapper, e.g. int as Integer.
        if (targetType.isPrimitive()) {
            return castStringToType(sourceStr, MethodType.methodType(targetType).wrap().returnType());
        }
        try {
            if (Integer.class.isAssignableFrom(targetType)) {
                return Strings.isNullOrEmpty(sourceStr) ? null : new Integer(sourceStr);
            }
            if (Double.class.isAssignableFrom(targetType)) {
                return Strings.isNullOrEmpty(sourceStr) ? null : new Double(sourceStr);
            }
            if (Boolean.class.isAssignableFrom(targetType)) {
                // Boolean.valueOf accepts any text and yields false for anything other than "true"
                // in any case, so conversion never fails here.
                return (sourceStr == null) ? null : Boolean.valueOf(sourceStr);
            }
            // Other types need a public constructor taking a single String; the found constructor
            // is cached per target type.
            Constructor<?> constructor = STRING_BASED_CONSTRUCTORS.get(targetType);
            if (constructor == null) {
                constructor = targetType.getConstructor(String.class);
                STRING_BASED_CONSTRUCTORS.put(targetType, constructor);
            }
            return constructor.newInstance(sourceStr);
        } catch (final Throwable ex) {
            throw new IllegalArgumentException(
                "Error converting the serialized value into a value of type " + targetType.getName(), ex);
        }
    }

    /**
     * Creates an instance of specified class.
     *
     * @param objClass The class descriptor.
     * @return The created instance.
     * @exception java.lang.IllegalArgumentException The class descriptor is not specified.
     */
    public static <T> T newInstance(final Class<T> objClass) {
        if (objClass == null) {
            throw new IllegalArgumentException("objClass");
        }
        try {
            return objClass.newInstance();
        } catch (final Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Creates an instance by its full class name.
     *
     * @param className The name of the class.
     * @return The created instance.
     * @exception java.lang.IllegalArgumentException The class name is not specified.
     */
    @SuppressWarnings("unchecked")
    public static <T> T newInstance(final String className) {
        if (className == null) {
            throw new IllegalArgumentException("className");
        }
        try {
            final Class<?> objClass = Class.forName(className);
            return (T) newInstance(objClass);
        } catch (final Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Creates an array of specified class.
     *
     * @param objClass The desired class.
     * @param length The desired length of array.
     * @return The created array.
     * @exception java.lang.IllegalArgumentException The class descriptor is not specified.
     */
    @SuppressWarnings("unchecked")
    public static <T> T[] newArray(final Class<T> objClass, final int length) {
        if (objClass == null) {
            throw new IllegalArgumentException("objClass");
        }
        return (T[]) Array.newInstance(objClass, length);
    }

    /**
     * Gets an array rank and validate that type object
     * is an array.
     *
     * @param array object to get from.
     * @return rank.
     * @throws IllegalArgumentException if array is null
     * or declaration isn't an array.
     */
    @SuppressWarnings("rawtypes")
    public static int arrayRank(final Object array) throws IllegalArgumentException {
        // A null argument throws NullPointerException here rather than the documented
        // IllegalArgumentException.
        final Class arrayType = array.getClass();
        if (!arrayType.isArray()) {
            throw new IllegalArgumentException("Object passed must be an array.");
        }

        final String name = arrayType.getName();
        // The class name of an array starts with one '[' per dimension, so int[][] has name "[[I"
        // and rank 2.
        return name.lastIndexOf('[') + 1;
    }

    /**
     * Gets an array dimensions.
     *
     * @param array to get from.
     * @return array of dimensions
     * @throws IllegalArgumentException if array null or isn't an array.
     * @throws UnsupportedOperationException if some dimension length is 0 and
     * it isn't last dimension
     */
    @SuppressWarnings("rawtypes")
    public static int[] arrayDimensions(final Object array) throws IllegalArgumentException {
        if (array == null) {
            throw new IllegalArgumentException("Array must be not null.");
        }
        final Class arrayType = array.getClass();
        if (!arrayType.isArray()) {
            throw new IllegalArgumentException("Object passed must be an array.");
        }
        Object subArray = array;
        final int rank = arrayRank(array);
        final int[] dims = new int[rank];
        for (int index = 0; index < dims.length; index++) {
            dims[index] = Array.getLength(subArray);
            // A zero length before the last level leaves no element 0 to descend into, so the
            // remaining dimensions cannot be measured.
            if (dims[index] == 0 && index < dims.length - 1) {
                throw new UnsupportedOperationException(
                    "Zero array dimension is unsupported unless that is the last dimension.");
            }
            // Only the first element at each level is inspected, so jagged arrays report the
            // lengths along index 0 only.
            subArray = Array.get(subArray, 0);
        }
        return dims;
    }

    /**
     * gets value from index positions
     * defined in indices
     *
     * @param array source.
     * @param indices for item access.
     * @return value.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getArrayValue(final Object array, final int[] indices) {
        Object target = array;
        for (int index = 0; index < indices.length; index++) {
            // Each index descends one level; fewer indices than the rank return a sub-array, and
            // out-of-range indices throw.
            target = Array.get(target, indices[index]);
        }
        return (T)target;
    }

    /**
     * gets nested element type of array.
     *
     * @param array object for detect element class.
     * @return class of elements.
     */
    @SuppressWarnings("rawtypes")
    public static Class getElementType(final Object array) {
        Object obj = array;
        // The element type is taken from the first non-array leaf; an empty array throws on index
        // 0 and a null leaf throws NullPointerException.
        while (obj.getClass().isArray()) {
            obj = Array.get(obj, 0);
        }
        return obj.getClass();
    }

    /**
     * Returns list of classes directory and its classes.
     *
     * @param packageName The only accepted package name.
     * @return set of classes.
     * @throws IOException If an I/O errors occurs
     */
    public static Set<Class<?>> listClasses(final String packageName) throws IOException, ClassNotFoundException {
        if (packageName == null) {
            throw new IllegalArgumentException("packageName");
        }
        return listClasses(packageName, Thread.currentThread().getContextClassLoader());
    }

    /**
     * Returns list of classes directory and its classes.
     *
     * @param packageName The only accepted package name.
     * @param classLoader The classLoader to look in.
     * @return set of classes.
     * @throws IOException If an I/O errors occurs
     */
    public static Set<Class<?>> listClasses(final String packageName, final ClassLoader classLoader)
            throws IOException, ClassNotFoundException {
        if (packageName == null) {
            throw new IllegalArgumentException("packageName");
        }
        if (classLoader == null) {
            throw new IllegalArgumentException("classLoader");
        }
        final Set<Class<?>> classes = new HashSet<>();

        final String packagePath = packageName.replace('.', '/');
        // A package may be spread across several classpath roots, so every matching resource is
        // scanned and results merged into one set.
        final Enumeration<URL> resources = classLoader.getResources(packagePath);

        while (resources.hasMoreElements()) {
            final URL resource = resources.nextElement();
            // Resource paths are URL encoded, so "%20" must be decoded to a space before building
            // a File.
            String filePath = URLDecoder.decode(resource.getFile(), "UTF-8");

            if (resource.getProtocol().equalsIgnoreCase("jar")) {
                // A jar URL path looks like "file:/libs/a.jar!/com/x", so the text between the
                // first ':' and the '!' is the jar file path "/libs/a.jar".
                final String jarPath = filePath.substring(0, filePath.indexOf("!")).substring(filePath.indexOf(":") + 1);
                classes.addAll(listJarClasses(new File(jarPath), packageName));
            } else {
                classes.addAll(listDirectoryClasses(new File(filePath), packageName));
            }
        }

        return classes;
    }

    /**
     * Returns list of classes directory.
     *
     * @param directory The directory descriptor.
     * @param packageName the package name of classes.
     * @return set of classes.
     * @exception java.lang.IllegalArgumentException The directory descriptor is not specified.
     */
    public static Set<Class<?>> listDirectoryClasses(final File directory, final String packageName) throws ClassNotFoundException {
        if (directory == null) {
            throw new IllegalArgumentException("directory");
        }
        if (!directory.exists() || !directory.isDirectory()) {
            return Collections.emptySet();
        }

        final Set<Class<?>> classes = new HashSet<>();

        final File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                // Subdirectories are skipped, so classes of subpackages are not listed.
                if (file != null && !file.isDirectory()) {
                    final String fileName = file.getName();
                    if (fileName.toLowerCase().endsWith(".class")) {
                        // Six characters are cut for ".class", so "Foo.class" becomes
                        // "<package>.Foo"; inner classes such as "Foo$Bar" are loaded too.
                        final String className = packageName + '.' + fileName.substring(0, fileName.length() - 6);
                        classes.add(Class.forName(className));
                    }
                }
            }
        }

        return classes;
    }

    /**
     * Returns list of classes directory.
     *
     * @param jar the jar file descriptor
     * @param packageName the package name of classes.
     * @return set of classes.
     * @throws IOException If an I/O errors occurs
     * @exception java.lang.IllegalArgumentException The jar file descriptor is not specified.
     */
    public static Set<Class<?>> listJarClasses(final File jar, final String packageName) throws IOException, ClassNotFoundException {
        if (jar == null) {
            throw new IllegalArgumentException("jar");
        }
        if (!jar.exists()) {
            return Collections.emptySet();
        }

        final Set<Class<?>> classes = new HashSet<>();

        try (final JarInputStream jarIn = new JarInputStream(new BufferedInputStream(new FileInputStream(jar)))) {

            JarEntry entry = null;
            while ((entry = jarIn.getNextJarEntry()) != null) {
                final String filePath = entry.getName();

                if (filePath.toLowerCase().endsWith(".class")) {
                    String entryPackagePath = "";
                    String entryFileName = filePath;

                    final int index = filePath.lastIndexOf('/');
                    // Entries at the jar root have no '/', leaving the package name empty so they
                    // match only an empty packageName.
                    if (index != -1) {
                        entryPackagePath = filePath.substring(0, index);
                        entryFileName = filePath.substring(index + 1);
                    }

                    // Only classes directly in the package are kept; entries of subpackages have a
                    // longer path and are skipped.
                    if (!packageName.equals(entryPackagePath.replace('/', '.'))) {
                        continue;
                    }

                    final String className = new StringBuilder()
                            .append(packageName)
                            .append('.')
                            .append(entryFileName.substring(0, entryFileName.length() - 6))
                            .toString();
                    classes.add(Class.forName(className));
                }
            }
        }

        return classes;
    }
}
