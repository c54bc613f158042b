/*
 * STAND-IN for the native media engine (libMfsJni / libDbgMfsJni).
 *
 * The real engine captures, encodes, sends, receives, mixes and renders media on Windows
 * (DirectShow / Media Foundation). It cannot be had here, so this file is a plain stand-in that
 * lets the project's Java code run: it implements the four JNI methods of
 * core/system/jni/JniNativeModule and JniStreamSegment, keeps simple state per module and per
 * segment and answers in the key=value text form that the Java side parses (api/util/ParamMap).
 * It does no media work: its devices, formats, CPU rate and statistics are made up.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAX_SEGS 512
#define MAX_ITEMS 32
#define MAX_MODS 64
#define SMALL 256

struct dest { char stm[SMALL], addr[SMALL], port[SMALL], node[SMALL]; };
struct kv { char key[SMALL]; char *val; };

struct seg {
	int used;
	char id[32];
	char *in, *out;
	int state; /* 0 new, 1 opened, 2 started */
	struct dest dst[MAX_ITEMS]; int ndst;
	struct dest src[MAX_ITEMS]; int nsrc;
	struct kv val[MAX_ITEMS]; int nval;
	jobject canvas; /* global reference to the VideoCanvas it is shown in, or NULL */
};

static pthread_mutex_t mtx = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t cond = PTHREAD_COND_INITIALIZER;
static struct seg segs[MAX_SEGS];
static int nextId = 1;
static char localIp[SMALL] = "127.0.0.1";
static char streamPort[SMALL] = "0";
static jweak cleaned[MAX_MODS];
static int ncleaned = 0;

/* Copies the value of key from a "k=v;k=v;" text into buf; returns 1 when found. */
static int param(const char *text, const char *key, char *buf, size_t size)
{
	size_t klen = strlen(key);
	const char *p = text;
	if (text == NULL) return 0;
	while ((p = strstr(p, key)) != NULL) {
		if ((p == text || p[-1] == ';' || p[-1] == '\n' || p[-1] == '+') && p[klen] == '=') {
			const char *v = p + klen + 1;
			size_t n = strcspn(v, ";\n+");
			if (n >= size) n = size - 1;
			memcpy(buf, v, n);
			buf[n] = '\0';
			return 1;
		}
		p += klen;
	}
	return 0;
}

static char *dupstr(const char *s) { return s ? strdup(s) : NULL; }

static jstring answer(JNIEnv *env, const char *s) { return s ? (*env)->NewStringUTF(env, s) : NULL; }

static struct seg *findSeg(const char *id)
{
	int i;
	if (id == NULL) return NULL;
	for (i = 0; i < MAX_SEGS; i++)
		if (segs[i].used && strcmp(segs[i].id, id) == 0) return &segs[i];
	return NULL;
}

static void freeSeg(JNIEnv *env, struct seg *s)
{
	int i;
	if (s->canvas != NULL) (*env)->DeleteGlobalRef(env, s->canvas);
	free(s->in);
	free(s->out);
	for (i = 0; i < s->nval; i++) free(s->val[i].val);
	memset(s, 0, sizeof(*s));
}

/* Appends to a growing buffer. */
static void append(char **buf, size_t *len, const char *s)
{
	size_t n = strlen(s);
	*buf = realloc(*buf, *len + n + 1);
	memcpy(*buf + *len, s, n + 1);
	*len += n;
}

/* Copies the next '+'-separated part of a form into part and moves *p past it; 0 at the end. */
static int nextPart(const char **p, char *part, size_t size)
{
	size_t len, n;
	if (*p == NULL || **p == '\0') return 0;
	len = strcspn(*p, "+");
	n = len < size ? len : size - 1;
	memcpy(part, *p, n);
	part[n] = '\0';
	*p += len;
	if (**p == '+') (*p)++;
	return 1;
}

/* Tells whether a part of the form holds key=value. */
static int hasPart(const char *form, const char *key, const char *value)
{
	char part[4096], v[SMALL];
	const char *p = form;
	while (nextPart(&p, part, sizeof(part)))
		if (param(part, key, v, sizeof(v)) && strcmp(v, value) == 0) return 1;
	return 0;
}

/* ---------------------------------------------------------------- components */

static const char *videoDevs = "streamName=Stub Camera;vendorName=Stub;modelName=Cam1;deviceId=stub-video-0;\n"
	"streamName=Stub DV Camera;vendorName=Stub;modelName=DV1;deviceId=stub-dv-0;\n";
static const char *audioDevs = "streamName=Stub Microphone;vendorName=Stub;modelName=Mic1;deviceId=stub-audio-0;\n";
static const char *midiDevs = "streamName=Stub MIDI In;vendorName=Stub;modelName=Keys1;deviceId=stub-midi-0;\n";
static const char *midiRenderers = "streamName=Stub MIDI Synth;vendorName=Stub;modelName=Synth1;deviceId=stub-midi-out-0;\n";
static const char *sources = "streamName=Stub Source;\n";
static const char *files = "streamName=Stub Media File;\n";
static const char *videoEncoders = "streamName=Stub Video Encoder;\n";
static const char *videoEffects = "streamName=Stub Video Effect;\n";
static const char *audioEncoders = "streamName=Stub Audio Encoder;\n";
static const char *audioEffects = "streamName=Stub Audio Effect;\n";

static const char *componentList(int cat)
{
	switch (cat) {
	case 0x0100: return sources;
	case 0x0101: return files;
	case 0x1100: return videoDevs;
	case 0x1200: return videoEncoders;
	case 0x1300: return videoEffects;
	case 0x2100: return audioDevs;
	case 0x2200: return audioEncoders;
	case 0x2300: return audioEffects;
	case 0x3100: return midiDevs;
	case 0x3400: return midiRenderers;
	default: return NULL;
	}
}

static char *componentInfo(const char *arg)
{
	char v[SMALL];
	char *buf = NULL;
	size_t len = 0;
	int all[] = { 0x0100, 0x0101, 0x1100, 0x1200, 0x1300, 0x2100, 0x2200, 0x2300, 0x3100, 0x3400 };
	int cat, i;
	if (!param(arg, "componentCategory", v, sizeof(v))) return NULL;
	cat = (int)strtol(v, NULL, 16);
	if (cat != 0) return dupstr(componentList(cat));
	for (i = 0; i < (int)(sizeof(all) / sizeof(all[0])); i++) append(&buf, &len, componentList(all[i]));
	return buf;
}

static char *componentFormats(const char *arg)
{
	char v[SMALL];
	int cat;
	if (!param(arg, "componentCategory", v, sizeof(v))) return NULL;
	cat = (int)strtol(v, NULL, 16);
	switch (cat) {
	case 0x1100:
		if (param(arg, "componentId", v, sizeof(v)) && strcmp(v, "stub-dv-0") == 0)
			return strdup("streamIoFormat=DVSD;frameWidth=720;frameHeight=480;frameRate=29.97;\n");
		return strdup("streamIoFormat=VID;frameWidth=1280;frameHeight=720;aspectRatioX=16;aspectRatioY=9;frameRate=29.97;colorDepth=16;\n"
			"streamIoFormat=VID;frameWidth=640;frameHeight=480;aspectRatioX=4;aspectRatioY=3;frameRate=30.0;colorDepth=16;\n");
	case 0x2100:
		return strdup("streamIoFormat=PCM;streamIoType=DEVICE;frequency=48000;channel=2;quantization=16;\n"
			"streamIoFormat=PCM;streamIoType=DEVICE;frequency=44100;channel=2;quantization=16;\n");
	case 0x3100:
		return strdup("streamIoFormat=MIDI;streamIoType=DEVICE;\n");
	case 0x0100:
	case 0x0101:
		return strdup("streamIoFormat=VID;streamIoType=FILE;frameWidth=1280;frameHeight=720;aspectRatioX=16;aspectRatioY=9;frameRate=29.97;streamBitRate=4000000;\n"
			"streamIoFormat=PCM;streamIoType=FILE;frequency=48000;channel=2;quantization=16;\n");
	default:
		return NULL;
	}
}

/* ---------------------------------------------------------------- module */

static int isCleaned(JNIEnv *env, jobject self)
{
	int i;
	for (i = 0; i < ncleaned; i++)
		if ((*env)->IsSameObject(env, self, cleaned[i])) return 1;
	return 0;
}

JNIEXPORT jstring JNICALL Java_com_bralevio_core_system_jni_JniNativeModule_callFunction(
	JNIEnv *env, jobject self, jstring jfn, jstring jarg)
{
	const char *fn = jfn ? (*env)->GetStringUTFChars(env, jfn, NULL) : NULL;
	const char *arg = jarg ? (*env)->GetStringUTFChars(env, jarg, NULL) : NULL;
	char *res = NULL;
	char v[SMALL];
	int i;

	pthread_mutex_lock(&mtx);
	if (fn == NULL) {
		res = NULL;
	} else if (strcmp(fn, "StartupNativeModule") == 0) {
		res = strdup("segResult=0;");
	} else if (strcmp(fn, "CleanupNativeModule") == 0) {
		for (i = 0; i < MAX_SEGS; i++)
			if (segs[i].used) freeSeg(env, &segs[i]);
		if (ncleaned == MAX_MODS) {
			(*env)->DeleteWeakGlobalRef(env, cleaned[0]);
			memmove(cleaned, cleaned + 1, sizeof(cleaned[0]) * (MAX_MODS - 1));
			ncleaned--;
		}
		cleaned[ncleaned++] = (*env)->NewWeakGlobalRef(env, self);
		pthread_cond_broadcast(&cond);
		res = strdup("segResult=0;");
	} else if (strcmp(fn, "SetLocalIpAddress") == 0) {
		if (param(arg, "localIpAddress", v, sizeof(v))) snprintf(localIp, sizeof(localIp), "%s", v);
		res = strdup("segResult=0;");
	} else if (strcmp(fn, "SetStreamPortNumber") == 0) {
		if (param(arg, "streamPortNumber", v, sizeof(v))) snprintf(streamPort, sizeof(streamPort), "%s", v);
		res = strdup("segResult=0;");
	} else if (strcmp(fn, "GetResourceStatus") == 0) {
		res = strdup("cpuRate=1250;");
	} else if (strcmp(fn, "IsScreenSaverRunning") == 0) {
		res = strdup("isRunning=false;");
	} else if (strcmp(fn, "GetInternalComponentInfoArray") == 0) {
		res = componentInfo(arg);
	} else if (strcmp(fn, "GetInternalComponentFormatArray") == 0) {
		res = componentFormats(arg);
	} else {
		res = strdup("segResult=1;");
	}
	pthread_mutex_unlock(&mtx);

	if (fn) (*env)->ReleaseStringUTFChars(env, jfn, fn);
	if (arg) (*env)->ReleaseStringUTFChars(env, jarg, arg);
	{
		jstring js = answer(env, res);
		free(res);
		return js;
	}
}

/* Blocks until CleanupNativeModule of this module instance; the stand-in sends no events. */
JNIEXPORT jstring JNICALL Java_com_bralevio_core_system_jni_JniNativeModule_getNativeEvent(
	JNIEnv *env, jobject self)
{
	pthread_mutex_lock(&mtx);
	while (!isCleaned(env, self)) pthread_cond_wait(&cond, &mtx);
	pthread_mutex_unlock(&mtx);
	return NULL;
}

/* ---------------------------------------------------------------- segments */

static const char *getValue(struct seg *s, const char *key)
{
	int i;
	for (i = 0; i < s->nval; i++)
		if (strcmp(s->val[i].key, key) == 0) return s->val[i].val;
	if (strcmp(key, "ctlAudVolume") == 0) return "100.0";
	if (strcmp(key, "ctlStmIsSeekable") == 0) return "true";
	if (strcmp(key, "ctlStmTotalMediaTime") == 0) return "600000";
	if (strcmp(key, "ctlStmMediaPosition") == 0) return "0";
	return NULL;
}

static void setValue(struct seg *s, const char *arg)
{
	char key[SMALL], *val;
	const char *p;
	int i;
	if (!param(arg, "key", key, sizeof(key))) return;
	p = strstr(arg, ";value=");
	if (p == NULL) return;
	p += 7;
	val = strndup(p, strcspn(p, ";\n"));
	for (i = 0; i < s->nval; i++) {
		if (strcmp(s->val[i].key, key) == 0) {
			free(s->val[i].val);
			s->val[i].val = val;
			return;
		}
	}
	if (s->nval == MAX_ITEMS) { free(val); return; }
	snprintf(s->val[s->nval].key, SMALL, "%s", key);
	s->val[s->nval++].val = val;
}

static void readDest(const char *arg, struct dest *d)
{
	memset(d, 0, sizeof(*d));
	param(arg, "streamName", d->stm, sizeof(d->stm));
	if (!param(arg, "destinationAddress", d->addr, sizeof(d->addr)))
		param(arg, "sourceAddress", d->addr, sizeof(d->addr));
	if (!param(arg, "destinationPort", d->port, sizeof(d->port)))
		param(arg, "sourcePort", d->port, sizeof(d->port));
	if (!param(arg, "destinationNodeId", d->node, sizeof(d->node)))
		param(arg, "sourceNodeId", d->node, sizeof(d->node));
}

static void putDest(struct dest *list, int *n, const struct dest *d)
{
	int i;
	for (i = 0; i < *n; i++) {
		if (strcmp(list[i].stm, d->stm) == 0 && strcmp(list[i].node, d->node) == 0) {
			list[i] = *d;
			return;
		}
	}
	if (*n < MAX_ITEMS) list[(*n)++] = *d;
}

static void dropDest(struct dest *list, int *n, const struct dest *d)
{
	int i;
	for (i = 0; i < *n; i++) {
		if (strcmp(list[i].stm, d->stm) == 0 && strcmp(list[i].node, d->node) == 0
			&& (strcmp(d->addr, "0.0.0.0") == 0 || strcmp(list[i].addr, d->addr) == 0)) {
			list[i] = list[--(*n)];
			i--;
		}
	}
}

/* One status line per NETWORK input (receiver) and per destination (sender). */
static char *ioStatus(struct seg *s)
{
	char *buf = NULL, line[2048], part[4096], io[SMALL], stm[SMALL];
	char srcId[SMALL], srcAddr[SMALL], dstId[SMALL], dstAddr[SMALL];
	size_t len = 0;
	const char *p = s->in;
	int i;
	while (nextPart(&p, part, sizeof(part))) {
		if (!param(part, "streamIoType", io, sizeof(io)) || strcmp(io, "NETWORK") != 0) continue;
		stm[0] = srcId[0] = srcAddr[0] = dstId[0] = dstAddr[0] = '\0';
		param(part, "streamName", stm, sizeof(stm));
		param(part, "sourceNodeId", srcId, sizeof(srcId));
		param(part, "sourceNodeAddress", srcAddr, sizeof(srcAddr));
		param(part, "destinationNodeId", dstId, sizeof(dstId));
		param(part, "destinationNodeAddress", dstAddr, sizeof(dstAddr));
		for (i = 0; i < s->nsrc; i++) {
			if (strcmp(s->src[i].stm, stm) == 0) {
				if (s->src[i].addr[0]) snprintf(srcAddr, sizeof(srcAddr), "%s", s->src[i].addr);
				if (s->src[i].node[0]) snprintf(srcId, sizeof(srcId), "%s", s->src[i].node);
			}
		}
		snprintf(line, sizeof(line), "streamName=%s;statIsReceiver=true;sourceNodeId=%s;sourceNodeAddress=%s;"
			"destinationNodeId=%s;destinationNodeAddress=%s;statBitRate=1000000;statPktBufOverflow=0;"
			"statPktLostCount=0;statPktLossRate=0.0;statSmpBufOverflow=0;statSmpLostCount=0;\n",
			stm, srcId, srcAddr[0] ? srcAddr : localIp, dstId, dstAddr[0] ? dstAddr : localIp);
		append(&buf, &len, line);
	}
	for (i = 0; i < s->ndst; i++) {
		srcId[0] = '\0';
		param(s->out, "sourceNodeId", srcId, sizeof(srcId));
		snprintf(line, sizeof(line), "streamName=%s;statIsReceiver=false;sourceNodeId=%s;sourceNodeAddress=%s;"
			"destinationNodeId=%s;destinationNodeAddress=%s;statBitRate=1000000;statPktBufOverflow=0;"
			"statPktLostCount=0;statPktLossRate=0.0;statSmpBufOverflow=0;statSmpLostCount=0;\n",
			s->dst[i].stm, srcId, localIp, s->dst[i].node, s->dst[i].addr);
		append(&buf, &len, line);
	}
	return buf;
}

static char *mixerStatus(struct seg *s)
{
	char name[SMALL] = "", buf[1024];
	int i, n = 0;
	if (!hasPart(s->in, "streamIoType", "MIXER")) return NULL;
	param(s->in, "streamName", name, sizeof(name));
	for (i = 0; i < MAX_SEGS; i++)
		if (segs[i].used && segs[i].state == 2 && hasPart(segs[i].out, "streamIoType", "MIXER")
			&& hasPart(segs[i].out, "streamName", name)) n++;
	snprintf(buf, sizeof(buf), "statVmixId=%s;statVmixNumInputs=%d;statVmixInputStats=%d;statVmixFrameRate=30.0;"
		"statAmixId=%s;statAmixNumInputs=%d;statAmixInputStats=%d;", name, n, n, name, n, n);
	return strdup(buf);
}

static char *segmentCall(JNIEnv *env, struct seg *s, const char *fn, const char *arg)
{
	char buf[SMALL * 2];
	struct dest d;
	const char *v;

	if (strcmp(fn, "SetInputExternalForm") == 0 || strcmp(fn, "SetOutputExternalForm") == 0) {
		char **form = fn[3] == 'I' ? &s->in : &s->out;
		size_t n = arg ? strlen(arg) : 0;
		free(*form);
		*form = dupstr(arg);
		if (n > 0 && (*form)[n - 1] == '\n') (*form)[n - 1] = '\0';
		return strdup("segResult=0;");
	}
	if (strcmp(fn, "GetInputExternalForm") == 0) return dupstr(s->in);
	if (strcmp(fn, "GetOutputExternalForm") == 0) return dupstr(s->out);
	if (strcmp(fn, "OpenSegment") == 0) { s->state = 1; return strdup("segResult=0;"); }
	if (strcmp(fn, "StartSegment") == 0) { s->state = 2; return strdup("segResult=0;"); }
	if (strcmp(fn, "PauseSegment") == 0 || strcmp(fn, "StopSegment") == 0) {
		if (s->state > 1) s->state = 1;
		return strdup("segResult=0;");
	}
	if (strcmp(fn, "CloseSegment") == 0) { s->state = 0; return strdup("segResult=0;"); }
	if (strcmp(fn, "DeleteStreamSegment") == 0) { freeSeg(env, s); return strdup("segResult=0;"); }
	if (strcmp(fn, "AddDestination") == 0) {
		readDest(arg, &d);
		putDest(s->dst, &s->ndst, &d);
		return strdup("segResult=0;");
	}
	if (strcmp(fn, "RemoveDestination") == 0) {
		readDest(arg, &d);
		dropDest(s->dst, &s->ndst, &d);
		return strdup("segResult=0;");
	}
	if (strcmp(fn, "SetSourceAddressInfo") == 0) {
		readDest(arg, &d);
		putDest(s->src, &s->nsrc, &d);
		return strdup("segResult=0;");
	}
	if (strcmp(fn, "GetSourcePort") == 0) {
		snprintf(buf, sizeof(buf), "sourcePort=%s;", streamPort);
		return strdup(buf);
	}
	if (strcmp(fn, "GetDestinationPort") == 0) {
		char stm[SMALL] = "", part[4096], port[SMALL], name[SMALL];
		const char *p = s->in;
		snprintf(port, sizeof(port), "%s", streamPort);
		param(arg, "streamName", stm, sizeof(stm));
		while (nextPart(&p, part, sizeof(part)))
			if (param(part, "streamName", name, sizeof(name)) && strcmp(name, stm) == 0)
				param(part, "destinationPortNumber", port, sizeof(port));
		snprintf(buf, sizeof(buf), "destinationPort=%s;", port);
		return strdup(buf);
	}
	if (strcmp(fn, "GetIoStatusArray") == 0) return ioStatus(s);
	if (strcmp(fn, "GetRendererStatus") == 0) {
		if (!hasPart(s->out, "streamIoType", "RENDERER") && !hasPart(s->out, "viewerIoType", "RENDERER")) return NULL;
		return strdup("statVidFrameRate=29.97;statVidDropped=0;statAudFullness=10;statAudDuration=20;");
	}
	if (strcmp(fn, "GetMixerStatus") == 0) return mixerStatus(s);
	if (strcmp(fn, "GetValue") == 0) {
		char key[SMALL];
		if (!param(arg, "key", key, sizeof(key))) return NULL;
		v = getValue(s, key);
		return dupstr(v);
	}
	if (strcmp(fn, "SetValue") == 0) {
		setValue(s, arg);
		return strdup("segResult=0;");
	}
	return strdup("segResult=1;");
}

JNIEXPORT jstring JNICALL Java_com_bralevio_core_system_jni_JniStreamSegment_callFunction(
	JNIEnv *env, jobject self, jstring joid, jstring jfn, jstring jarg)
{
	const char *oid = joid ? (*env)->GetStringUTFChars(env, joid, NULL) : NULL;
	const char *fn = jfn ? (*env)->GetStringUTFChars(env, jfn, NULL) : NULL;
	const char *arg = jarg ? (*env)->GetStringUTFChars(env, jarg, NULL) : NULL;
	char *res = NULL;
	int i;

	pthread_mutex_lock(&mtx);
	if (fn != NULL && strcmp(fn, "NewStreamSegment") == 0) {
		for (i = 0; i < MAX_SEGS && segs[i].used; i++)
			;
		if (i < MAX_SEGS) {
			char buf[64];
			segs[i].used = 1;
			snprintf(segs[i].id, sizeof(segs[i].id), "seg%d", nextId++);
			snprintf(buf, sizeof(buf), "nativeObjectId=%s;", segs[i].id);
			res = strdup(buf);
		}
	} else if (fn != NULL) {
		struct seg *s = findSeg(oid);
		if (s != NULL) res = segmentCall(env, s, fn, arg);
		else if (strcmp(fn, "DeleteStreamSegment") == 0) res = strdup("segResult=0;");
		else if (strncmp(fn, "Get", 3) != 0) res = strdup("segResult=1;");
	}
	pthread_mutex_unlock(&mtx);

	if (oid) (*env)->ReleaseStringUTFChars(env, joid, oid);
	if (fn) (*env)->ReleaseStringUTFChars(env, jfn, fn);
	if (arg) (*env)->ReleaseStringUTFChars(env, jarg, arg);
	{
		jstring js = answer(env, res);
		free(res);
		return js;
	}
}

/* Records the parent window and marks it in the canvas's hWnd field: a made-up handle while the
 * segment is shown in it, 0 once it is detached. */
JNIEXPORT jstring JNICALL Java_com_bralevio_core_system_jni_JniStreamSegment_setParentWindow(
	JNIEnv *env, jobject self, jstring joid, jobject canvas)
{
	const char *oid = joid ? (*env)->GetStringUTFChars(env, joid, NULL) : NULL;
	struct seg *s;
	pthread_mutex_lock(&mtx);
	s = findSeg(oid);
	if (s != NULL) {
		if (s->canvas != NULL) {
			jclass cls = (*env)->GetObjectClass(env, s->canvas);
			(*env)->SetLongField(env, s->canvas, (*env)->GetFieldID(env, cls, "hWnd", "J"), 0);
			(*env)->DeleteGlobalRef(env, s->canvas);
			s->canvas = NULL;
		}
		if (canvas != NULL) {
			jclass cls = (*env)->GetObjectClass(env, canvas);
			(*env)->SetLongField(env, canvas, (*env)->GetFieldID(env, cls, "hWnd", "J"), (jlong)(s - segs) + 1);
			s->canvas = (*env)->NewGlobalRef(env, canvas);
		}
	}
	pthread_mutex_unlock(&mtx);
	if (oid) (*env)->ReleaseStringUTFChars(env, joid, oid);
	return (*env)->NewStringUTF(env, "segResult=0;");
}
