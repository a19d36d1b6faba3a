/*
 * Stand-in for the game's native engine, libherogame.so, which can't be had.
 * It implements the natives the Java side declares and nothing more: it keeps
 * what Java hands it and appends each call, one line each, to engine.log in the
 * resource folder (and prints it). When the native string "path" arrives it asks
 * Java for the resource folder (message 104) and keeps the answer it gets through
 * nativeSendResult; nativeGetWord(i) answers line i of words.txt in that folder.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define LOG_NAME "engine.log"

static char res_path[1024];
static char *pending;           /* lines logged before the folder is known */
static size_t pending_len;
static char input_text[1024];
static int awaiting_path;       /* the next result answers message 104 */

static void append(const char *line)
{
    size_t n = strlen(line);
    FILE *f;

    fprintf(stderr, "engine: %s", line);
    if (res_path[0] == '\0') {
        pending = realloc(pending, pending_len + n + 1);
        memcpy(pending + pending_len, line, n + 1);
        pending_len += n;
        return;
    }
    char file[1100];
    snprintf(file, sizeof(file), "%s%s", res_path, LOG_NAME);
    f = fopen(file, "a");
    if (f == NULL) {
        return;
    }
    if (pending != NULL) {
        fputs(pending, f);
        free(pending);
        pending = NULL;
        pending_len = 0;
    }
    fputs(line, f);
    fclose(f);
}

static void log_line(const char *fmt, const char *a, const char *b)
{
    char line[2200];
    snprintf(line, sizeof(line), fmt, a, b);
    append(line);
}

static void log_ints(const char *name, int a, int b)
{
    char line[128];
    snprintf(line, sizeof(line), "%s %d %d\n", name, a, b);
    append(line);
}

JNIEXPORT void JNICALL
Java_com_dorvito_armedwarriors_DemoGLSurfaceView_nativeSetNativeString(JNIEnv *env, jclass cls,
                                                                      jstring jkey, jstring jvalue)
{
    const char *key = (*env)->GetStringUTFChars(env, jkey, NULL);
    const char *value = jvalue != NULL ? (*env)->GetStringUTFChars(env, jvalue, NULL) : "";
    int is_path = strcmp(key, "path") == 0;
    char message[1100];

    log_line("string %s=%s\n", key, value);
    snprintf(message, sizeof(message), "104@%s", value);
    if (jvalue != NULL) {
        (*env)->ReleaseStringUTFChars(env, jvalue, value);
    }
    (*env)->ReleaseStringUTFChars(env, jkey, key);
    if (is_path) {
        res_path[0] = '\0';
        awaiting_path = 1;
        jmethodID entry = (*env)->GetStaticMethodID(env, cls, "onNativeMessage", "(Ljava/lang/String;)V");
        (*env)->CallStaticVoidMethod(env, cls, entry, (*env)->NewStringUTF(env, message));
    }
}

JNIEXPORT void JNICALL
Java_com_dorvito_armedwarriors_DemoGLSurfaceView_nativePause(JNIEnv *env, jclass cls)
{
    append("pause\n");
}

JNIEXPORT void JNICALL
Java_com_dorvito_armedwarriors_DemoGLSurfaceView_nativeResume(JNIEnv *env, jclass cls)
{
    append("resume\n");
}

JNIEXPORT void JNICALL
Java_com_dorvito_armedwarriors_DemoGLSurfaceView_nativeKeyDown(JNIEnv *env, jclass cls, jint key)
{
    log_ints("keydown", key, 0);
}

JNIEXPORT void JNICALL
Java_com_dorvito_armedwarriors_DemoGLSurfaceView_nativeKeyUp(JNIEnv *env, jclass cls, jint key)
{
    log_ints("keyup", key, 0);
}

JNIEXPORT void JNICALL
Java_com_dorvito_armedwarriors_DemoGLSurfaceView_nativeKeyRock(JNIEnv *env, jclass cls, jint x, jint y)
{
    log_ints("rock", x, y);
}

JNIEXPORT void JNICALL
Java_com_dorvito_armedwarriors_AInputConnection_nativeSetInputString(JNIEnv *env, jclass cls, jstring jtext)
{
    const char *text = (*env)->GetStringUTFChars(env, jtext, NULL);
    snprintf(input_text, sizeof(input_text), "%s", text);
    (*env)->ReleaseStringUTFChars(env, jtext, text);
    log_line("input %s%s\n", input_text, "");
}

JNIEXPORT void JNICALL
Java_com_dorvito_armedwarriors_DemoRenderer_nativeSendResult(JNIEnv *env, jclass cls, jstring jresult)
{
    const char *result = jresult != NULL ? (*env)->GetStringUTFChars(env, jresult, NULL) : "";
    if (awaiting_path) {
        awaiting_path = 0;
        snprintf(res_path, sizeof(res_path), "%s", result);
    }
    log_line("result %s%s\n", result, "");
    if (jresult != NULL) {
        (*env)->ReleaseStringUTFChars(env, jresult, result);
    }
}

JNIEXPORT jstring JNICALL
Java_com_dorvito_armedwarriors_DemoRenderer_nativeGetWord(JNIEnv *env, jclass cls, jint index)
{
    char file[1100];
    char line[1024] = "";
    int i = 0;
    int found = 0;
    FILE *f;

    snprintf(file, sizeof(file), "%swords.txt", res_path);
    f = fopen(file, "r");
    if (f != NULL) {
        while (!found && fgets(line, sizeof(line), f) != NULL) {
            found = i++ == index;
        }
        fclose(f);
    }
    if (!found) {
        line[0] = '\0';
    }
    line[strcspn(line, "\r\n")] = '\0';
    return (*env)->NewStringUTF(env, line);
}

/*
 * Each start of the game loads its own copy of this library into the same JVM
 * (one class loader), and the JVM binds a native method to whichever loaded copy
 * it finds first when the method is first called. Rebinding every native here
 * makes the copy loaded last the one Java talks to, as a fresh process would.
 */
static int bind(JNIEnv *env, const char *name, const JNINativeMethod *methods, int count)
{
    jclass cls = (*env)->FindClass(env, name);
    return cls != NULL && (*env)->RegisterNatives(env, cls, methods, count) == 0;
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    static const JNINativeMethod view[] = {
        {"nativeSetNativeString", "(Ljava/lang/String;Ljava/lang/String;)V",
            (void *) Java_com_dorvito_armedwarriors_DemoGLSurfaceView_nativeSetNativeString},
        {"nativePause", "()V", (void *) Java_com_dorvito_armedwarriors_DemoGLSurfaceView_nativePause},
        {"nativeResume", "()V", (void *) Java_com_dorvito_armedwarriors_DemoGLSurfaceView_nativeResume},
        {"nativeKeyDown", "(I)V", (void *) Java_com_dorvito_armedwarriors_DemoGLSurfaceView_nativeKeyDown},
        {"nativeKeyUp", "(I)V", (void *) Java_com_dorvito_armedwarriors_DemoGLSurfaceView_nativeKeyUp},
        {"nativeKeyRock", "(II)V", (void *) Java_com_dorvito_armedwarriors_DemoGLSurfaceView_nativeKeyRock},
    };
    static const JNINativeMethod renderer[] = {
        {"nativeSendResult", "(Ljava/lang/String;)V", (void *) Java_com_dorvito_armedwarriors_DemoRenderer_nativeSendResult},
        {"nativeGetWord", "(I)Ljava/lang/String;", (void *) Java_com_dorvito_armedwarriors_DemoRenderer_nativeGetWord},
    };
    static const JNINativeMethod input[] = {
        {"nativeSetInputString", "(Ljava/lang/String;)V",
            (void *) Java_com_dorvito_armedwarriors_AInputConnection_nativeSetInputString},
    };
    JNIEnv *env;

    if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK
            || !bind(env, "com/dorvito/armedwarriors/DemoGLSurfaceView", view, 6)
            || !bind(env, "com/dorvito/armedwarriors/DemoRenderer", renderer, 2)
            || !bind(env, "com/dorvito/armedwarriors/AInputConnection", input, 1)) {
        return JNI_ERR;
    }
    return JNI_VERSION_1_6;
}
