/*
 * Stand-in for the host's native disassembler engine (libTIDisassemblyCppJni.so), which can't be
 * had here. It decodes no instruction set: each address is shown as one 4-byte data word, read
 * through the symbol file that the handle holds.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>

#define WORD_SIZE 4

typedef struct {
    jobject     symbolFile;     /* global reference to the ISymbolFile */
    const char *sError;         /* open error, or NULL */
} Disassembly;

/* Read the word at an address into *pnWord; returns 0 when fewer than WORD_SIZE bytes come back. */
static int readWord(JNIEnv *env, Disassembly *dis, jlong address, jboolean loadAddress, unsigned int *pnWord)
{
    jclass      cls;
    jbyteArray  data;
    jbyte       bytes[WORD_SIZE];
    jlong       nRead;
    jboolean    bBigEndian;
    int         i;

    if (dis->symbolFile == NULL)
        return 0;
    cls = (*env)->GetObjectClass(env, dis->symbolFile);
    data = (*env)->NewByteArray(env, WORD_SIZE);
    nRead = (*env)->CallLongMethod(env, dis->symbolFile,
            (*env)->GetMethodID(env, cls, "getSectionDataByAddress", "(JJ[B)J"),
            loadAddress ? (jlong)-1 : address, loadAddress ? address : (jlong)-1, data);
    if ((*env)->ExceptionCheck(env) || nRead < WORD_SIZE)
        return 0;
    bBigEndian = (*env)->CallBooleanMethod(env, dis->symbolFile,
            (*env)->GetMethodID(env, cls, "isBigEndian", "()Z"));
    if ((*env)->ExceptionCheck(env))
        return 0;
    (*env)->GetByteArrayRegion(env, data, 0, WORD_SIZE, bytes);
    *pnWord = 0;
    for (i = 0; i < WORD_SIZE; i++)
        *pnWord = (*pnWord << 8) | (unsigned char)bytes[bBigEndian ? i : WORD_SIZE - 1 - i];
    return 1;
}

JNIEXPORT jlong JNICALL Java_com_ti_dvt_tidisassembly_TIDisassemblyJNI_DisassemblyOpen(JNIEnv *env, jclass cls,
        jstring file, jobject symbolFile, jint nFamily, jint nSubFamily, jint nRevision)
{
    Disassembly    *dis;
    const char     *sError = NULL;

    if (file != NULL) {
        const char     *sPath = (*env)->GetStringUTFChars(env, file, NULL);
        FILE           *fp = fopen(sPath, "rb");
        unsigned char   id[2] = {0, 0};

        (*env)->ReleaseStringUTFChars(env, file, sPath);
        if (fp == NULL)
            return 0;
        /* COFF version id 0x00C2, in either byte order */
        if (fread(id, 1, 2, fp) != 2 || !((id[0] == 0xC2 && id[1] == 0) || (id[0] == 0 && id[1] == 0xC2)))
            sError = "The file is not a COFF object file.";
        fclose(fp);
    }
    dis = malloc(sizeof(Disassembly));
    dis->symbolFile = symbolFile != NULL ? (*env)->NewGlobalRef(env, symbolFile) : NULL;
    dis->sError = sError;
    return (jlong)(intptr_t)dis;
}

JNIEXPORT jstring JNICALL Java_com_ti_dvt_tidisassembly_TIDisassemblyJNI_GetDisassemblyOpenErrorString(JNIEnv *env,
        jclass cls, jlong handle)
{
    Disassembly *dis = (Disassembly *)(intptr_t)handle;

    return dis->sError != NULL ? (*env)->NewStringUTF(env, dis->sError) : NULL;
}

JNIEXPORT jstring JNICALL Java_com_ti_dvt_tidisassembly_TIDisassemblyJNI_DisassembleAddr(JNIEnv *env, jclass cls,
        jlong handle, jlong disAddress, jboolean loadAddress)
{
    unsigned int    nWord;
    char            sText[64];

    if (!readWord(env, (Disassembly *)(intptr_t)handle, disAddress, loadAddress, &nWord))
        return NULL;
    snprintf(sText, sizeof(sText), "%08llx .word 0x%08x", (unsigned long long)disAddress, nWord);
    return (*env)->NewStringUTF(env, sText);
}

JNIEXPORT jint JNICALL Java_com_ti_dvt_tidisassembly_TIDisassemblyJNI_GetNumOfOpCodes(JNIEnv *env, jclass cls,
        jlong handle, jlong disAddress, jboolean bLoadAddress)
{
    unsigned int nWord;

    return readWord(env, (Disassembly *)(intptr_t)handle, disAddress, bLoadAddress, &nWord);
}

JNIEXPORT jint JNICALL Java_com_ti_dvt_tidisassembly_TIDisassemblyJNI_GetMinOpCodeSize(JNIEnv *env, jclass cls,
        jlong handle)
{
    return WORD_SIZE;
}

JNIEXPORT void JNICALL Java_com_ti_dvt_tidisassembly_TIDisassemblyJNI_DisassemblyClose(JNIEnv *env, jclass cls,
        jlong handle)
{
    Disassembly *dis = (Disassembly *)(intptr_t)handle;

    if (dis == NULL)
        return;
    if (dis->symbolFile != NULL)
        (*env)->DeleteGlobalRef(env, dis->symbolFile);
    free(dis);
}
