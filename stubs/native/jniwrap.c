/*
 * Stand-in for the native JNIWrapper library (libjniwrap64.so), which can't be had: the natives
 * that every part's com/jniwrapper declares (Function, Library, MemoryManager, MemoryManager13,
 * PlatformContext), written over dlopen/dlsym, malloc and libffi for x86_64 Linux.
 *
 * Function.invokeCFunc receives a byte[]: the return slot first, then one item per slot, each
 * slot taking paramSizes[i] bytes. The items are the argument count, then per argument a type
 * code and its value: 0 pointer, 1 int of up to 4 bytes, 2 int64, 3 float, 4 double,
 * 5 struct by value (its size, then its bytes), 6 small struct in pieces (piece count, then
 * per piece its code and value: 2 int64, 4 SSE eightbyte, 1 int, 3 float, 7 int8, 8 int16).
 */
#include <jni.h>
#include <dlfcn.h>
#include <ffi.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <wchar.h>

#define FLAG_FLOAT 0x01
#define FLAG_STRUCT 0x02
#define FLAG_CLASSIFIED 0x08
#define FLAG_DOUBLE 0x40

static void throwNew(JNIEnv *env, const char *preferred, const char *fallback, const char *msg)
{
    jclass cls = preferred ? (*env)->FindClass(env, preferred) : NULL;
    if (cls == NULL) {
        (*env)->ExceptionClear(env);
        cls = (*env)->FindClass(env, fallback);
    }
    if (cls != NULL)
        (*env)->ThrowNew(env, cls, msg);
}

/* ---------------- Library ---------------- */

static jlong loadLibrary(JNIEnv *env, jbyteArray path)
{
    jsize len = (*env)->GetArrayLength(env, path);
    char *name = malloc(len + 1);
    if (name == NULL)
        return 0;
    (*env)->GetByteArrayRegion(env, path, 0, len, (jbyte *) name);
    name[len] = '\0';
    void *handle = dlopen(name, RTLD_NOW | RTLD_GLOBAL);
    if (handle == NULL) {
        const char *err = dlerror();
        throwNew(env, "com/jniwrapper/LibraryNotFoundException", "java/lang/UnsatisfiedLinkError",
                 err ? err : name);
    }
    free(name);
    return (jlong) (intptr_t) handle;
}

static void freeLibrary(jlong handle)
{
    if (handle != 0)
        dlclose((void *) (intptr_t) handle);
}

static jlong lookupSymbol(JNIEnv *env, jlong lib, jstring name, int required)
{
    const char *symbol = (*env)->GetStringUTFChars(env, name, NULL);
    if (symbol == NULL)
        return 0;
    dlerror();
    void *address = dlsym(lib == 0 ? RTLD_DEFAULT : (void *) (intptr_t) lib, symbol);
    if (address == NULL && required) {
        const char *err = dlerror();
        throwNew(env, NULL, "java/lang/UnsatisfiedLinkError", err ? err : symbol);
    }
    (*env)->ReleaseStringUTFChars(env, name, symbol);
    return (jlong) (intptr_t) address;
}

JNIEXPORT jlong JNICALL Java_com_jniwrapper_Library_loadLibrary(JNIEnv *env, jclass c, jbyteArray path)
{
    return loadLibrary(env, path);
}

JNIEXPORT void JNICALL Java_com_jniwrapper_Library_freeLibrary(JNIEnv *env, jclass c, jlong handle)
{
    freeLibrary(handle);
}

JNIEXPORT jlong JNICALL Java_com_jniwrapper_Library_getVariableHandle(JNIEnv *env, jclass c, jlong lib, jstring name)
{
    return lookupSymbol(env, lib, name, 1);
}

/* ---------------- Function ---------------- */

JNIEXPORT jlong JNICALL Java_com_jniwrapper_Function_loadFunc(JNIEnv *env, jclass c, jlong lib, jstring name)
{
    return lookupSymbol(env, lib, name, 1);
}

JNIEXPORT void JNICALL Java_com_jniwrapper_Function_unloadFunc(JNIEnv *env, jclass c, jlong lib, jlong func)
{
    /* a symbol needs no release; the library handle is freed by its owner */
}

/* One call's decoded arguments: the libffi types, the values and the memory they point into. */
typedef struct {
    int count;
    ffi_type **types;
    void **values;
    void **owned;        /* struct types and element lists made for this call */
    int ownedCount;
    int ownedCapacity;
} CallArgs;

static void *own(CallArgs *args, size_t size)
{
    if (args->ownedCount == args->ownedCapacity) {
        int capacity = args->ownedCapacity ? args->ownedCapacity * 2 : 16;
        void **grown = realloc(args->owned, capacity * sizeof(void *));
        if (grown == NULL)
            return NULL;
        args->owned = grown;
        args->ownedCapacity = capacity;
    }
    void *block = calloc(1, size);
    if (block != NULL)
        args->owned[args->ownedCount++] = block;
    return block;
}

static ffi_type *structType(CallArgs *args, ffi_type **elements, int count)
{
    ffi_type *type = own(args, sizeof(ffi_type));
    ffi_type **list = own(args, (count + 1) * sizeof(ffi_type *));
    if (type == NULL || list == NULL)
        return NULL;
    memcpy(list, elements, count * sizeof(ffi_type *));
    list[count] = NULL;
    type->type = FFI_TYPE_STRUCT;
    type->elements = list;
    return type;
}

/* A struct of the given byte size made of 8-byte integers and a byte tail. */
static ffi_type *blobType(CallArgs *args, int size)
{
    int words = size / 8, tail = size % 8, n = 0;
    ffi_type **elements = own(args, (words + tail + 1) * sizeof(ffi_type *));
    if (elements == NULL)
        return NULL;
    for (int i = 0; i < words; i++)
        elements[n++] = &ffi_type_sint64;
    for (int i = 0; i < tail; i++)
        elements[n++] = &ffi_type_sint8;
    if (n == 0)
        elements[n++] = &ffi_type_sint8;
    return structType(args, elements, n);
}

static ffi_type *pieceType(int32_t code)
{
    switch (code) {
    case 1: return &ffi_type_sint32;
    case 2: return &ffi_type_sint64;
    case 3: return &ffi_type_float;
    case 4: return &ffi_type_double;
    case 7: return &ffi_type_sint8;
    case 8: return &ffi_type_sint16;
    default: return NULL;
    }
}

static ffi_type *scalarType(int32_t code)
{
    switch (code) {
    case 0: return &ffi_type_pointer;
    case 1: return &ffi_type_sint64;   /* passed sign-extended in its 8-byte slot */
    case 2: return &ffi_type_sint64;
    case 3: return &ffi_type_float;
    case 4: return &ffi_type_double;
    default: return NULL;
    }
}

/* Reads the item stream; returns NULL on success or a message. */
static const char *decodeArgs(CallArgs *args, jbyte *buf, jint bufLen, jint retSize,
                              jint *sizes, jint sizeCount)
{
    int item = 0;
    jint offset = retSize;
#define NEXT(ptr) do { \
        if (item >= sizeCount || offset + sizes[item] > bufLen) return "argument stream too short"; \
        (ptr) = buf + offset; offset += sizes[item++]; } while (0)
    jbyte *slot;
    if (sizeCount == 0) {
        args->count = 0;
        return NULL;
    }
    NEXT(slot);
    int32_t count;
    memcpy(&count, slot, 4);
    if (count < 0)
        return "negative argument count";
    args->count = count;
    args->types = own(args, (count + 1) * sizeof(ffi_type *));
    args->values = own(args, (count + 1) * sizeof(void *));
    if (args->types == NULL || args->values == NULL)
        return "out of memory";
    for (int i = 0; i < count; i++) {
        int32_t code;
        NEXT(slot);
        memcpy(&code, slot, 4);
        if (code >= 0 && code <= 4) {
            NEXT(slot);
            args->types[i] = scalarType(code);
            args->values[i] = slot;
        } else if (code == 5) {
            int32_t size;
            NEXT(slot);
            memcpy(&size, slot, 4);
            NEXT(slot);
            args->types[i] = blobType(args, size);
            args->values[i] = slot;
        } else if (code == 6) {
            int32_t pieces;
            NEXT(slot);
            memcpy(&pieces, slot, 4);
            if (pieces <= 0 || pieces > 16)
                return "bad struct piece count";
            ffi_type *elements[16];
            unsigned char *data = own(args, 16 * 8);
            size_t at = 0;
            if (data == NULL)
                return "out of memory";
            for (int p = 0; p < pieces; p++) {
                int32_t pieceCode;
                NEXT(slot);
                memcpy(&pieceCode, slot, 4);
                ffi_type *type = pieceType(pieceCode);
                if (type == NULL)
                    return "unknown struct piece code";
                NEXT(slot);
                at = (at + type->alignment - 1) / type->alignment * type->alignment;
                memcpy(data + at, slot, type->size);
                at += type->size;
                elements[p] = type;
            }
            args->types[i] = structType(args, elements, pieces);
            args->values[i] = data;
        } else {
            return "unknown argument type code";
        }
        if (args->types[i] == NULL)
            return "out of memory";
    }
#undef NEXT
    return NULL;
}

static ffi_type *returnType(CallArgs *args, jint retSize, jint flags)
{
    if (retSize <= 0)
        return &ffi_type_void;
    if (flags & FLAG_STRUCT) {
        if (!(flags & FLAG_CLASSIFIED))
            return blobType(args, retSize);
        ffi_type *elements[2];
        int n = 0;
        if (flags & 0x01) elements[n++] = &ffi_type_double;                 /* one SSE */
        if (flags & 0x04) elements[n++] = &ffi_type_sint64;                 /* one INTEGER */
        if (flags & 0x10) { elements[n++] = &ffi_type_double; elements[n++] = &ffi_type_sint64; }
        if (flags & 0x20) { elements[n++] = &ffi_type_sint64; elements[n++] = &ffi_type_double; }
        if (flags & 0x40) { elements[n++] = &ffi_type_double; elements[n++] = &ffi_type_double; }
        if (flags & 0x80) { elements[n++] = &ffi_type_sint64; elements[n++] = &ffi_type_sint64; }
        if (n == 0 || n > 2)
            return blobType(args, retSize);
        return structType(args, elements, n);
    }
    if (flags & FLAG_FLOAT)
        return (flags & FLAG_DOUBLE) ? &ffi_type_double : &ffi_type_float;
    return &ffi_type_sint64;
}

JNIEXPORT jint JNICALL Java_com_jniwrapper_Function_invokeCFunc(JNIEnv *env, jclass c, jlong lib, jlong func,
        jbyte convention, jbyteArray buffer, jint argSize, jint retSize, jintArray paramSizes, jint flags)
{
    CallArgs args = {0};
    jint bufLen = (*env)->GetArrayLength(env, buffer);
    jint sizeCount = paramSizes ? (*env)->GetArrayLength(env, paramSizes) : 0;
    jbyte *buf = malloc(bufLen > 0 ? bufLen : 1);
    jint *sizes = malloc((sizeCount > 0 ? sizeCount : 1) * sizeof(jint));
    const char *error = NULL;
    if (buf == NULL || sizes == NULL) {
        error = "out of memory";
        goto done;
    }
    (*env)->GetByteArrayRegion(env, buffer, 0, bufLen, buf);
    if (sizeCount > 0)
        (*env)->GetIntArrayRegion(env, paramSizes, 0, sizeCount, sizes);
    if (retSize < 0 || retSize > bufLen) {
        error = "bad return size";
        goto done;
    }
    error = decodeArgs(&args, buf, bufLen, retSize, sizes, sizeCount);
    if (error != NULL)
        goto done;
    ffi_type *rtype = returnType(&args, retSize, flags);
    if (rtype == NULL) {
        error = "out of memory";
        goto done;
    }
    ffi_cif cif;
    if (ffi_prep_cif(&cif, FFI_DEFAULT_ABI, args.count, rtype, args.types) != FFI_OK) {
        error = "libffi cannot prepare this call";
        goto done;
    }
    size_t resultSize = rtype->size > 16 ? rtype->size : 16;
    void *result = calloc(1, resultSize);
    if (result == NULL) {
        error = "out of memory";
        goto done;
    }
    ffi_call(&cif, FFI_FN((void *) (intptr_t) func), result, args.values);
    if (retSize > 0) {
        memcpy(buf, result, (size_t) retSize < resultSize ? (size_t) retSize : resultSize);
        (*env)->SetByteArrayRegion(env, buffer, 0, retSize, buf);
    }
    free(result);
done:
    for (int i = 0; i < args.ownedCount; i++)
        free(args.owned[i]);
    free(args.owned);
    free(buf);
    free(sizes);
    if (error != NULL) {
        throwNew(env, NULL, "java/lang/IllegalArgumentException", error);
        return -1;
    }
    return 0;
}

/* ---------------- MemoryManager ---------------- */

JNIEXPORT jobject JNICALL Java_com_jniwrapper_MemoryManager_createBuffer(JNIEnv *env, jclass c, jlong address, jint size)
{
    return (*env)->NewDirectByteBuffer(env, (void *) (intptr_t) address, size);
}

JNIEXPORT jlong JNICALL Java_com_jniwrapper_MemoryManager_alloc(JNIEnv *env, jclass c, jint size)
{
    void *block = calloc(1, size > 0 ? (size_t) size : 1);
    if (block == NULL)
        throwNew(env, NULL, "java/lang/OutOfMemoryError", "native alloc failed");
    return (jlong) (intptr_t) block;
}

JNIEXPORT void JNICALL Java_com_jniwrapper_MemoryManager_free(JNIEnv *env, jclass c, jlong address)
{
    free((void *) (intptr_t) address);
}

JNIEXPORT jlong JNICALL Java_com_jniwrapper_MemoryManager_realloc(JNIEnv *env, jclass c, jlong address, jint size)
{
    void *block = realloc((void *) (intptr_t) address, size > 0 ? (size_t) size : 1);
    if (block == NULL)
        throwNew(env, NULL, "java/lang/OutOfMemoryError", "native realloc failed");
    return (jlong) (intptr_t) block;
}

#define AT(ptr, offset) ((char *) (intptr_t) (ptr) + (offset))
#define PEEK_POKE(Name, jtype, ctype) \
    JNIEXPORT jtype JNICALL Java_com_jniwrapper_MemoryManager13_read##Name(JNIEnv *env, jclass c, jlong ptr, jint offset) \
    { ctype v; memcpy(&v, AT(ptr, offset), sizeof v); return (jtype) v; } \
    JNIEXPORT void JNICALL Java_com_jniwrapper_MemoryManager13_write##Name(JNIEnv *env, jclass c, jlong ptr, jint offset, jtype value) \
    { ctype v = (ctype) value; memcpy(AT(ptr, offset), &v, sizeof v); }

PEEK_POKE(Byte, jbyte, int8_t)
PEEK_POKE(Int16, jshort, int16_t)
PEEK_POKE(Int32, jint, int32_t)
PEEK_POKE(Int64, jlong, int64_t)
PEEK_POKE(Pointer, jlong, intptr_t)

JNIEXPORT void JNICALL Java_com_jniwrapper_MemoryManager13_readByteArray(JNIEnv *env, jclass c, jlong ptr, jint offset,
        jbyteArray buf, jint bufOffset, jint length)
{
    (*env)->SetByteArrayRegion(env, buf, bufOffset, length, (jbyte *) AT(ptr, offset));
}

JNIEXPORT void JNICALL Java_com_jniwrapper_MemoryManager13_writeByteArray(JNIEnv *env, jclass c, jlong ptr, jint offset,
        jbyteArray buf, jint bufOffset, jint length)
{
    (*env)->GetByteArrayRegion(env, buf, bufOffset, length, (jbyte *) AT(ptr, offset));
}

/* ---------------- PlatformContext ---------------- */

#define SIZE_OF(Name, value) \
    JNIEXPORT jint JNICALL Java_com_jniwrapper_PlatformContext_doGet##Name##Length(JNIEnv *env, jclass c) \
    { return (jint) (value); }

SIZE_OF(Bool, sizeof(_Bool))
SIZE_OF(WideChar, sizeof(wchar_t))
SIZE_OF(Pointer, sizeof(void *))
SIZE_OF(Short, sizeof(short))
SIZE_OF(Int, sizeof(int))
SIZE_OF(Long, sizeof(long))
SIZE_OF(Float, sizeof(float))
SIZE_OF(Double, sizeof(double))
SIZE_OF(LongDouble, sizeof(long double))

JNIEXPORT jboolean JNICALL Java_com_jniwrapper_PlatformContext_doIsLittleEndian(JNIEnv *env, jclass c)
{
    const uint16_t one = 1;
    return *(const uint8_t *) &one == 1 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jshort JNICALL Java_com_jniwrapper_PlatformContext_doGetParameterAlignment(JNIEnv *env, jclass c)
{
    return (jshort) sizeof(void *);
}

JNIEXPORT jshort JNICALL Java_com_jniwrapper_PlatformContext_doGetDefaultStructureAlignment(JNIEnv *env, jclass c)
{
    return 8;
}

JNIEXPORT jbyte JNICALL Java_com_jniwrapper_PlatformContext_doGetDefaultCallingConvention(JNIEnv *env, jclass c)
{
    return 0;
}

static jbyteArray bytesOf(JNIEnv *env, const void *value, jsize size)
{
    jbyteArray array = (*env)->NewByteArray(env, size);
    if (array != NULL)
        (*env)->SetByteArrayRegion(env, array, 0, size, (const jbyte *) value);
    return array;
}

static void readBytes(JNIEnv *env, jbyteArray array, void *value, jsize size)
{
    memset(value, 0, size);
    jsize len = (*env)->GetArrayLength(env, array);
    (*env)->GetByteArrayRegion(env, array, 0, len < size ? len : size, (jbyte *) value);
}

JNIEXPORT jbyteArray JNICALL Java_com_jniwrapper_PlatformContext_convertDoubleToCFloat(JNIEnv *env, jclass c, jdouble value)
{
    float f = (float) value;
    return bytesOf(env, &f, sizeof f);
}

JNIEXPORT jbyteArray JNICALL Java_com_jniwrapper_PlatformContext_convertDoubleToCDouble(JNIEnv *env, jclass c, jdouble value)
{
    double d = value;
    return bytesOf(env, &d, sizeof d);
}

JNIEXPORT jbyteArray JNICALL Java_com_jniwrapper_PlatformContext_convertDoubleToCLongDouble(JNIEnv *env, jclass c, jdouble value)
{
    long double d = value;
    return bytesOf(env, &d, sizeof d);
}

JNIEXPORT jdouble JNICALL Java_com_jniwrapper_PlatformContext_convertCFloatToDouble(JNIEnv *env, jclass c, jbyteArray bytes)
{
    float f;
    readBytes(env, bytes, &f, sizeof f);
    return f;
}

JNIEXPORT jdouble JNICALL Java_com_jniwrapper_PlatformContext_convertCDoubleToDouble(JNIEnv *env, jclass c, jbyteArray bytes)
{
    double d;
    readBytes(env, bytes, &d, sizeof d);
    return d;
}

JNIEXPORT jdouble JNICALL Java_com_jniwrapper_PlatformContext_convertCLongDoubleToDouble(JNIEnv *env, jclass c, jbyteArray bytes)
{
    long double d;
    readBytes(env, bytes, &d, sizeof d);
    return (jdouble) d;
}

JNIEXPORT jint JNICALL Java_com_jniwrapper_PlatformContext_strlen(JNIEnv *env, jclass c, jlong address)
{
    return address == 0 ? 0 : (jint) strlen((const char *) (intptr_t) address);
}

JNIEXPORT jint JNICALL Java_com_jniwrapper_PlatformContext_wcslen(JNIEnv *env, jclass c, jlong address)
{
    return address == 0 ? 0 : (jint) wcslen((const wchar_t *) (intptr_t) address);
}
