/*
 * Stand-in for the LAWICEL CANUSB driver (canusbdrv) and one CANUSB adapter on a CAN bus; not
 * the real driver. It implements the driver functions that de.normeza.can.canusb calls, with
 * their real signatures and return codes. The bus loops back: a frame written on the channel is
 * received again on it and handed to the receive callback from a thread of the stand-in's own.
 */
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <sys/time.h>

#define SERIAL "STUB0001"
#define HANDLE 1
#define QUEUE 256

#define OK 1
#define ERROR_GENERAL -1
#define ERROR_NOT_OPEN -4
#define ERROR_TX_FIFO_FULL -5
#define ERROR_INVALID_PARAMETER -6
#define ERROR_NO_DEVICE -9

#define FLAG_TIMESTAMP 0x0001
#define MSG_EXTENDED 0x80

typedef struct __attribute__((packed))
{
	uint32_t id;
	uint32_t timestamp;
	uint8_t flags;
	uint8_t len;
	uint8_t data[8];
} CANMsg;

typedef void (*ReceiveFunction)(CANMsg *msg);

/* lock guards the state and the queue; deliver is held while the callback runs */
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_mutex_t deliver = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t waiting = PTHREAD_COND_INITIALIZER;
static pthread_t thread;
static int opened, stopping;
static uint32_t code, mask, flags;
static struct timeval since;
static ReceiveFunction receive;
static CANMsg queue[QUEUE];
static int head, count;

/* The adapter's receive side: hands each frame on the bus to the callback. */
static void *bus(void *unused)
{
	for (;;)
	{
		pthread_mutex_lock(&lock);
		while (!stopping && count == 0)
			pthread_cond_wait(&waiting, &lock);
		if (stopping)
		{
			pthread_mutex_unlock(&lock);
			return NULL;
		}
		CANMsg msg = queue[head];
		head = (head + 1) % QUEUE;
		count--;
		pthread_mutex_unlock(&lock);

		pthread_mutex_lock(&deliver);
		if (receive)
			receive(&msg);
		pthread_mutex_unlock(&deliver);
	}
}

static int is_open(int h)
{
	pthread_mutex_lock(&lock);
	int result = opened && h == HANDLE;
	pthread_mutex_unlock(&lock);
	return result;
}

int canusb_getFirstAdapter(char *szAdapter, int size)
{
	if (szAdapter == NULL || size < (int)sizeof(SERIAL))
		return ERROR_INVALID_PARAMETER;
	strcpy(szAdapter, SERIAL);
	return 1;
}

int canusb_getNextAdapter(char *szAdapter, int size)
{
	return ERROR_NO_DEVICE;
}

int canusb_Open(char *szID, char *szBitrate, uint32_t acceptance_code, uint32_t acceptance_mask, uint32_t open_flags)
{
	if (szID != NULL && strcmp(szID, SERIAL) != 0)
		return ERROR_NO_DEVICE;
	if (szBitrate == NULL || atoi(szBitrate) <= 0)
		return ERROR_INVALID_PARAMETER;
	pthread_mutex_lock(&lock);
	if (opened)
	{
		pthread_mutex_unlock(&lock);
		return ERROR_GENERAL;
	}
	opened = 1;
	stopping = 0;
	head = count = 0;
	receive = NULL;
	code = acceptance_code;
	mask = acceptance_mask;
	flags = open_flags;
	gettimeofday(&since, NULL);
	pthread_create(&thread, NULL, bus, NULL);
	pthread_mutex_unlock(&lock);
	return HANDLE;
}

int canusb_Close(int h)
{
	if (!is_open(h))
		return ERROR_NOT_OPEN;
	pthread_mutex_lock(&lock);
	stopping = 1;
	pthread_cond_signal(&waiting);
	pthread_mutex_unlock(&lock);
	pthread_join(thread, NULL);
	pthread_mutex_lock(&lock);
	opened = 0;
	pthread_mutex_unlock(&lock);
	return OK;
}

int canusb_Write(int h, CANMsg *msg)
{
	if (msg == NULL || msg->len > 8)
		return ERROR_INVALID_PARAMETER;
	pthread_mutex_lock(&lock);
	if (!opened || h != HANDLE)
	{
		pthread_mutex_unlock(&lock);
		return ERROR_NOT_OPEN;
	}
	if (count == QUEUE)
	{
		pthread_mutex_unlock(&lock);
		return ERROR_TX_FIFO_FULL;
	}
	CANMsg frame = *msg;
	if (!(frame.flags & MSG_EXTENDED))
		frame.id &= 0x7FF;
	/* The acceptance filter: bits set in the mask are not compared. */
	if (((frame.id ^ code) & ~mask) == 0)
	{
		struct timeval now;
		gettimeofday(&now, NULL);
		frame.timestamp = (flags & FLAG_TIMESTAMP) ? (uint32_t)((now.tv_sec - since.tv_sec) * 1000 + (now.tv_usec - since.tv_usec) / 1000) : 0;
		queue[(head + count) % QUEUE] = frame;
		count++;
		pthread_cond_signal(&waiting);
	}
	pthread_mutex_unlock(&lock);
	return OK;
}

int canusb_Status(int h)
{
	return is_open(h) ? 0 : ERROR_NOT_OPEN;
}

int canusb_setReceiveCallBack(int h, ReceiveFunction fn)
{
	if (!is_open(h))
		return ERROR_NOT_OPEN;
	pthread_mutex_lock(&deliver);
	receive = fn;
	pthread_mutex_unlock(&deliver);
	return OK;
}
