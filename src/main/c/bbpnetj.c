/*
 * libbbpnetj.so: the native part of the network manager (com.ibm.bbp.net), which NetRegistrationServer
 * loads on Linux. It gives:
 *  - NetConfigLinux.discoverRoutersImpl: ICMP router discovery (RFC 1256) on one interface;
 *  - the DNS-SD binding (com.ibm.bbp.net.dnssd): interface names and indexes, TXT record
 *    encoding; registration needs a DNS-SD daemon, which this library does not talk to, so
 *    register and updateTXTRecord fail with the "service not running" DNS-SD error
 *    (the network manager answers mDNS itself, see NetMDNSResponder).
 *
 * Build: gcc -shared -fPIC -O2 -I$JAVA_HOME/include -I$JAVA_HOME/include/linux \
 *            -o libbbpnetj.so bbpnetj.c
 */
#include <jni.h>
#include <errno.h>
#include <string.h>
#include <stdlib.h>
#include <unistd.h>
#include <poll.h>
#include <time.h>
#include <net/if.h>
#include <arpa/inet.h>
#include <netinet/in.h>
#include <netinet/ip.h>
#include <netinet/ip_icmp.h>
#include <sys/socket.h>

#define DISC_FIRST 1
#define DISC_BROADCAST 2
#define ICMP_ROUTER_ADVERT 9
#define ICMP_ROUTER_SOLICIT 10
#define MAX_ROUTERS 32
#define DNSSD_ERR_SERVICE_NOT_RUNNING (-65563)

static void throwIOException(JNIEnv *env, const char *what, int err)
{
	char text[256];
	jclass cls = (*env)->FindClass(env, "java/io/IOException");
	snprintf(text, sizeof text, "%s: %s", what, strerror(err));
	if (cls != NULL)
		(*env)->ThrowNew(env, cls, text);
}

static unsigned short checksum(const unsigned char *data, int len)
{
	unsigned long sum = 0;
	int i;
	for (i = 0; i + 1 < len; i += 2)
		sum += (data[i] << 8) | data[i + 1];
	if (len & 1)
		sum += data[len - 1] << 8;
	while (sum >> 16)
		sum = (sum & 0xffff) + (sum >> 16);
	return (unsigned short) ~sum;
}

static long long now_ms(void)
{
	struct timespec ts;
	clock_gettime(CLOCK_MONOTONIC, &ts);
	return (long long) ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
}

/*
 * Sends a router solicitation on deviceName (to the all-routers group 224.0.0.2, or to the
 * broadcast address with DISC_BROADCAST) and collects the routers that advertise themselves
 * within routerTest seconds; with DISC_FIRST it returns at the first advertisement.
 * Returns the routers' addresses, or null when none answered.
 */
JNIEXPORT jobjectArray JNICALL Java_com_ibm_bbp_net_linux_NetConfigLinux_discoverRoutersImpl(JNIEnv *env,
		jobject self, jstring deviceName, jint routerTest, jint optionCode)
{
	const char *dev;
	int sock, one = 1, ttl = 1, ifindex, count = 0, i;
	struct in_addr routers[MAX_ROUTERS];
	unsigned char packet[8];
	struct sockaddr_in dest;
	struct ip_mreqn mreq;
	long long deadline;
	jclass inetClass;
	jmethodID getByAddress;
	jobjectArray result;

	if (deviceName == NULL) {
		throwIOException(env, "discoverRouters: no interface", EINVAL);
		return NULL;
	}
	dev = (*env)->GetStringUTFChars(env, deviceName, NULL);
	ifindex = if_nametoindex(dev);
	if (ifindex == 0) {
		throwIOException(env, dev, errno);
		(*env)->ReleaseStringUTFChars(env, deviceName, dev);
		return NULL;
	}
	sock = socket(AF_INET, SOCK_RAW, IPPROTO_ICMP);
	if (sock < 0) {
		throwIOException(env, "discoverRouters: raw socket", errno);
		(*env)->ReleaseStringUTFChars(env, deviceName, dev);
		return NULL;
	}
	if (setsockopt(sock, SOL_SOCKET, SO_BINDTODEVICE, dev, strlen(dev) + 1) < 0) {
		throwIOException(env, dev, errno);
		close(sock);
		(*env)->ReleaseStringUTFChars(env, deviceName, dev);
		return NULL;
	}
	(*env)->ReleaseStringUTFChars(env, deviceName, dev);

	memset(&mreq, 0, sizeof mreq);
	mreq.imr_multiaddr.s_addr = inet_addr("224.0.0.1");
	mreq.imr_ifindex = ifindex;
	setsockopt(sock, IPPROTO_IP, IP_ADD_MEMBERSHIP, &mreq, sizeof mreq);
	memset(&mreq, 0, sizeof mreq);
	mreq.imr_ifindex = ifindex;
	setsockopt(sock, IPPROTO_IP, IP_MULTICAST_IF, &mreq, sizeof mreq);
	setsockopt(sock, IPPROTO_IP, IP_MULTICAST_TTL, &ttl, sizeof ttl);
	setsockopt(sock, SOL_SOCKET, SO_BROADCAST, &one, sizeof one);

	memset(packet, 0, sizeof packet);
	packet[0] = ICMP_ROUTER_SOLICIT;
	{
		unsigned short sum = checksum(packet, sizeof packet);
		packet[2] = sum >> 8;
		packet[3] = sum & 0xff;
	}
	memset(&dest, 0, sizeof dest);
	dest.sin_family = AF_INET;
	dest.sin_addr.s_addr = (optionCode & DISC_BROADCAST) ? htonl(INADDR_BROADCAST) : inet_addr("224.0.0.2");
	if (sendto(sock, packet, sizeof packet, 0, (struct sockaddr *) &dest, sizeof dest) < 0) {
		throwIOException(env, "discoverRouters: send solicitation", errno);
		close(sock);
		return NULL;
	}

	deadline = now_ms() + (long long) (routerTest > 0 ? routerTest : 1) * 1000;
	while (count < MAX_ROUTERS) {
		unsigned char buf[1500];
		struct pollfd pfd;
		long long left = deadline - now_ms();
		int n, hl, naddr, size, k;
		if (left <= 0)
			break;
		pfd.fd = sock;
		pfd.events = POLLIN;
		if (poll(&pfd, 1, (int) left) <= 0)
			break;
		n = recv(sock, buf, sizeof buf, 0);
		if (n < 20)
			continue;
		hl = (buf[0] & 0x0f) * 4;
		if (n < hl + 8 || buf[hl] != ICMP_ROUTER_ADVERT || buf[hl + 1] != 0)
			continue;
		if (checksum(buf + hl, n - hl) != 0)
			continue;
		naddr = buf[hl + 4];
		size = buf[hl + 5];
		if (size < 2 || n < hl + 8 + naddr * size * 4)
			continue;
		for (k = 0; k < naddr && count < MAX_ROUTERS; k++) {
			struct in_addr a;
			int dup = 0;
			memcpy(&a, buf + hl + 8 + k * size * 4, 4);
			for (i = 0; i < count; i++)
				if (routers[i].s_addr == a.s_addr)
					dup = 1;
			if (!dup)
				routers[count++] = a;
		}
		if ((optionCode & DISC_FIRST) && count > 0)
			break;
	}
	close(sock);
	if (count == 0)
		return NULL;

	inetClass = (*env)->FindClass(env, "java/net/InetAddress");
	getByAddress = (*env)->GetStaticMethodID(env, inetClass, "getByAddress", "([B)Ljava/net/InetAddress;");
	result = (*env)->NewObjectArray(env, count, inetClass, NULL);
	for (i = 0; i < count; i++) {
		jbyteArray bytes = (*env)->NewByteArray(env, 4);
		jobject addr;
		(*env)->SetByteArrayRegion(env, bytes, 0, 4, (jbyte *) &routers[i].s_addr);
		addr = (*env)->CallStaticObjectMethod(env, inetClass, getByAddress, bytes);
		if ((*env)->ExceptionCheck(env))
			return NULL;
		(*env)->SetObjectArrayElement(env, result, i, addr);
	}
	return result;
}

static void throwDNSSD(JNIEnv *env, int code)
{
	jclass cls = (*env)->FindClass(env, "com/ibm/bbp/net/dnssd/DNSSDException");
	jmethodID ctor;
	jobject ex;
	if (cls == NULL)
		return;
	ctor = (*env)->GetMethodID(env, cls, "<init>", "(I)V");
	ex = (*env)->NewObject(env, cls, ctor, code);
	if (ex != NULL)
		(*env)->Throw(env, (jthrowable) ex);
}

JNIEXPORT jobject JNICALL Java_com_ibm_bbp_net_dnssd_DNSSD_register(JNIEnv *env, jclass cls, jint flags,
		jint ifIndex, jstring serviceName, jstring regType, jstring domain, jstring targetHost, jint port,
		jbyteArray txtRecord, jobject listener)
{
	throwDNSSD(env, DNSSD_ERR_SERVICE_NOT_RUNNING);
	return NULL;
}

JNIEXPORT void JNICALL Java_com_ibm_bbp_net_dnssd_DNSSDRegistration_updateTXTRecord(JNIEnv *env, jobject self,
		jint flags, jbyteArray newRecord, jint ttl)
{
	throwDNSSD(env, DNSSD_ERR_SERVICE_NOT_RUNNING);
}

/* Nothing was registered, so there is nothing to stop. */
JNIEXPORT void JNICALL Java_com_ibm_bbp_net_dnssd_DNSSDService_stop(JNIEnv *env, jobject self)
{
}

JNIEXPORT jint JNICALL Java_com_ibm_bbp_net_dnssd_DNSSD_getIfIndexForName(JNIEnv *env, jclass cls, jstring ifName)
{
	const char *name;
	unsigned int index;
	if (ifName == NULL)
		return 0;
	name = (*env)->GetStringUTFChars(env, ifName, NULL);
	index = if_nametoindex(name);
	(*env)->ReleaseStringUTFChars(env, ifName, name);
	return (jint) index;
}

JNIEXPORT jstring JNICALL Java_com_ibm_bbp_net_dnssd_DNSSD_getNameForIfIndex(JNIEnv *env, jclass cls, jint ifIndex)
{
	char name[IF_NAMESIZE];
	if (if_indextoname((unsigned int) ifIndex, name) == NULL)
		return NULL;
	return (*env)->NewStringUTF(env, name);
}

/*
 * The TXT record in DNS wire form: for each entry of the record's data map one string of
 * "key=value" (just "key" for a null value) preceded by its length; entries over 255 bytes are
 * cut. An empty record is a single empty string.
 */
JNIEXPORT jbyteArray JNICALL Java_com_ibm_bbp_net_dnssd_TXTRecord_getRawBytes(JNIEnv *env, jobject self)
{
	jclass cls = (*env)->GetObjectClass(env, self);
	jfieldID dataField = (*env)->GetFieldID(env, cls, "data", "Ljava/util/Map;");
	jobject map = (*env)->GetObjectField(env, self, dataField);
	jclass mapClass = (*env)->FindClass(env, "java/util/Map");
	jclass setClass = (*env)->FindClass(env, "java/util/Set");
	jclass iterClass = (*env)->FindClass(env, "java/util/Iterator");
	jclass entryClass = (*env)->FindClass(env, "java/util/Map$Entry");
	jclass stringClass = (*env)->FindClass(env, "java/lang/String");
	jmethodID entrySet = (*env)->GetMethodID(env, mapClass, "entrySet", "()Ljava/util/Set;");
	jmethodID iterator = (*env)->GetMethodID(env, setClass, "iterator", "()Ljava/util/Iterator;");
	jmethodID hasNext = (*env)->GetMethodID(env, iterClass, "hasNext", "()Z");
	jmethodID next = (*env)->GetMethodID(env, iterClass, "next", "()Ljava/lang/Object;");
	jmethodID getKey = (*env)->GetMethodID(env, entryClass, "getKey", "()Ljava/lang/Object;");
	jmethodID getValue = (*env)->GetMethodID(env, entryClass, "getValue", "()Ljava/lang/Object;");
	jmethodID getBytes = (*env)->GetMethodID(env, stringClass, "getBytes", "(Ljava/lang/String;)[B");
	jstring utf8 = (*env)->NewStringUTF(env, "UTF-8");
	unsigned char *out = NULL;
	int len = 0;
	jobject it;
	jbyteArray result;

	it = (*env)->CallObjectMethod(env, (*env)->CallObjectMethod(env, map, entrySet), iterator);
	while ((*env)->CallBooleanMethod(env, it, hasNext)) {
		jobject entry = (*env)->CallObjectMethod(env, it, next);
		jobject key = (*env)->CallObjectMethod(env, entry, getKey);
		jobject value = (*env)->CallObjectMethod(env, entry, getValue);
		jbyteArray kb = (*env)->CallObjectMethod(env, key, getBytes, utf8);
		jbyteArray vb = value == NULL ? NULL : (*env)->CallObjectMethod(env, value, getBytes, utf8);
		int kl = (*env)->GetArrayLength(env, kb);
		int vl = vb == NULL ? 0 : (*env)->GetArrayLength(env, vb);
		if (kl > 255)
			kl = 255;
		if (vl > 255)
			vl = 255;
		int total = kl + (vb == NULL ? 0 : 1 + vl);
		if (total > 255)
			total = 255;
		out = realloc(out, len + 1 + total);
		out[len] = (unsigned char) total;
		{
			unsigned char tmp[512];
			(*env)->GetByteArrayRegion(env, kb, 0, kl, (jbyte *) tmp);
			if (vb != NULL) {
				tmp[kl] = '=';
				(*env)->GetByteArrayRegion(env, vb, 0, vl, (jbyte *) tmp + kl + 1);
			}
			memcpy(out + len + 1, tmp, total);
		}
		len += 1 + total;
		(*env)->DeleteLocalRef(env, entry);
		(*env)->DeleteLocalRef(env, key);
		if (value != NULL)
			(*env)->DeleteLocalRef(env, value);
	}
	if (len == 0) {
		out = realloc(out, 1);
		out[0] = 0;
		len = 1;
	}
	result = (*env)->NewByteArray(env, len);
	(*env)->SetByteArrayRegion(env, result, 0, len, (jbyte *) out);
	free(out);
	return result;
}
