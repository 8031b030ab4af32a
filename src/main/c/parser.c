/* libparser: evaluates the extraction script with Debian's duktape and returns parse(html), or NULL on any failure. */
#include <jni.h>
#include <duktape.h>

JNIEXPORT jstring JNICALL Java_com_brarefen_youtube_SSYouTubeVideoSourceExtractor_parseHtml(JNIEnv *env, jobject self, jstring script, jstring html)
{
    jstring result = NULL;
    const char *scriptChars;
    const char *htmlChars;
    duk_context *ctx;

    if (script == NULL || html == NULL) {
        return NULL;
    }
    ctx = duk_create_heap_default();
    if (ctx == NULL) {
        return NULL;
    }
    scriptChars = (*env)->GetStringUTFChars(env, script, NULL);
    htmlChars = (*env)->GetStringUTFChars(env, html, NULL);
    if (duk_peval_string(ctx, scriptChars) == 0) {
        duk_pop(ctx);
        duk_get_global_string(ctx, "parse");
        duk_push_string(ctx, htmlChars);
        if (duk_pcall(ctx, 1) == 0 && duk_is_string(ctx, -1)) {
            result = (*env)->NewStringUTF(env, duk_get_string(ctx, -1));
        }
    }
    (*env)->ReleaseStringUTFChars(env, html, htmlChars);
    (*env)->ReleaseStringUTFChars(env, script, scriptChars);
    duk_destroy_heap(ctx);
    return result;
}
