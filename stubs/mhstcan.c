/*
 * Stand-in for the MHS Tiny-CAN driver (mhstcan) and one Tiny-CAN adapter on a CAN bus, at index
 * 0; not the real driver. It implements the driver functions that de.normeza.can.tinycan calls,
 * with their real signatures and return codes. The bus loops back: a frame transmitted on the
 * index is received again on it, and the receive event tells so from a thread of the stand-in's
 * own.
 */
#include <pthread.h>
#include <stddef.h>
#include <stdint.h>
#include <string.h>
#include <sys/time.h>

#define SERIAL "STUB0002"
#define INFO "Snr=" SERIAL ";Hardware=Tiny-CAN stand-in;"
#define FIFO 256

#define ERROR_DRIVER_NOT_INITIALIZED -1
#define ERROR_INVALID_PARAMETER -2
#define ERROR_INVALID_INDEX -3
#define ERROR_INVALID_CAN_SPEED -18
#define ERROR_HARDWARE_CONNECTION -21

#define DRV_STATUS_DEVICE_OPEN 6
#define DRV_STATUS_CAN_RUN 8
#define OP_CAN_START 1
#define OP_CAN_STOP 2
#define CAN_CMD_ALL_CLEAR 0x0FFF
#define EVENT_ENABLE_RX_MESSAGES 0x0008
#define EVENT_DISABLE_RX_MESSAGES 0x0800
#define FLAG_TXD 0x10
#define FLAG_EFF 0x80

typedef struct __attribute__((packed))
{
	uint32_t Id;
	uint32_t Flags;
	uint8_t Data[8];
	uint32_t Sec;
	uint32_t USec;
} TCanMsg;

typedef struct __attribute__((packed))
{
	int32_t DrvStatus;
	uint8_t CanStatus;
	uint8_t FifoStatus;
} TDeviceStatus;

typedef void (*RxEvent)(uint32_t index, TCanMsg *msg, int32_t count);

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t waiting = PTHREAD_COND_INITIALIZER;
static pthread_t thread;
static int initialised, stopping, opened, running, events, pending, overrun;
static RxEvent rx_event;
static TCanMsg fifo[FIFO];
static int head, count;

/* Sends the receive event while frames wait that have not been told of. */
static void *event_thread(void *unused)
{
	pthread_mutex_lock(&lock);
	for (;;)
	{
		while (!stopping && !(pending && events && rx_event && count > 0))
			pthread_cond_wait(&waiting, &lock);
		if (stopping)
			break;
		pending = 0;
		RxEvent event = rx_event;
		int32_t waiting_frames = count;
		pthread_mutex_unlock(&lock);
		event(0, NULL, waiting_frames);
		pthread_mutex_lock(&lock);
	}
	pthread_mutex_unlock(&lock);
	return NULL;
}

/* The error code for an index that is not open, 0 for the open one; call with lock held. */
static int32_t check_index(uint32_t index)
{
	if (!initialised)
		return ERROR_DRIVER_NOT_INITIALIZED;
	if (index != 0 || !opened)
		return ERROR_INVALID_INDEX;
	return 0;
}

int32_t CanInitDriver(char *options)
{
	pthread_mutex_lock(&lock);
	if (!initialised)
	{
		initialised = 1;
		stopping = opened = running = events = pending = overrun = 0;
		rx_event = NULL;
		head = count = 0;
		pthread_create(&thread, NULL, event_thread, NULL);
	}
	pthread_mutex_unlock(&lock);
	return 0;
}

void CanDownDriver(void)
{
	pthread_mutex_lock(&lock);
	if (!initialised)
	{
		pthread_mutex_unlock(&lock);
		return;
	}
	stopping = 1;
	pthread_cond_signal(&waiting);
	pthread_mutex_unlock(&lock);
	pthread_join(thread, NULL);
	pthread_mutex_lock(&lock);
	initialised = opened = running = 0;
	pthread_mutex_unlock(&lock);
}

char *CanDrvHwInfo(uint32_t index)
{
	return (initialised && index == 0) ? INFO : NULL;
}

int32_t CanDeviceOpen(uint32_t index, char *parameter)
{
	pthread_mutex_lock(&lock);
	int32_t result = 0;
	const char *snr = parameter ? strstr(parameter, "Snr=") : NULL;
	if (!initialised)
		result = ERROR_DRIVER_NOT_INITIALIZED;
	else if (index != 0)
		result = ERROR_INVALID_INDEX;
	else if (snr != NULL && strncmp(snr + 4, SERIAL, strlen(SERIAL)) != 0)
		result = ERROR_HARDWARE_CONNECTION;
	else
	{
		opened = 1;
		running = overrun = 0;
		head = count = 0;
	}
	pthread_mutex_unlock(&lock);
	return result;
}

int32_t CanDeviceClose(uint32_t index)
{
	pthread_mutex_lock(&lock);
	int32_t result = check_index(index);
	if (result == 0)
		opened = running = 0;
	pthread_mutex_unlock(&lock);
	return result;
}

int32_t CanSetSpeed(uint32_t index, uint16_t kbps)
{
	static const uint16_t speeds[] = {10, 20, 50, 100, 125, 250, 500, 800, 1000};
	pthread_mutex_lock(&lock);
	int32_t result = check_index(index);
	if (result == 0)
	{
		result = ERROR_INVALID_CAN_SPEED;
		for (size_t i = 0; i < sizeof(speeds) / sizeof(speeds[0]); i++)
			if (speeds[i] == kbps)
				result = 0;
	}
	pthread_mutex_unlock(&lock);
	return result;
}

int32_t CanSetMode(uint32_t index, uint8_t op_mode, uint16_t command)
{
	pthread_mutex_lock(&lock);
	int32_t result = check_index(index);
	if (result == 0 && op_mode != OP_CAN_START && op_mode != OP_CAN_STOP)
		result = ERROR_INVALID_PARAMETER;
	if (result == 0)
	{
		if (command == CAN_CMD_ALL_CLEAR)
			head = count = overrun = 0;
		running = (op_mode == OP_CAN_START);
	}
	pthread_mutex_unlock(&lock);
	return result;
}

int32_t CanTransmit(uint32_t index, TCanMsg *msg, int32_t frames)
{
	if (msg == NULL || frames < 0)
		return ERROR_INVALID_PARAMETER;
	pthread_mutex_lock(&lock);
	int32_t result = check_index(index);
	if (result == 0)
	{
		struct timeval now;
		gettimeofday(&now, NULL);
		for (int32_t i = 0; i < frames; i++)
		{
			if (count == FIFO)
			{
				overrun = 1;
				break;
			}
			TCanMsg frame = msg[i];
			if (!(frame.Flags & FLAG_EFF))
				frame.Id &= 0x7FF;
			frame.Flags &= ~FLAG_TXD;
			frame.Sec = (uint32_t)now.tv_sec;
			frame.USec = (uint32_t)now.tv_usec;
			fifo[(head + count) % FIFO] = frame;
			count++;
		}
		pending = 1;
		pthread_cond_signal(&waiting);
	}
	pthread_mutex_unlock(&lock);
	return result;
}

int32_t CanReceive(uint32_t index, TCanMsg *msg, int32_t frames)
{
	if (msg == NULL || frames < 0)
		return ERROR_INVALID_PARAMETER;
	pthread_mutex_lock(&lock);
	int32_t result = check_index(index);
	if (result == 0)
	{
		while (result < frames && count > 0)
		{
			msg[result++] = fifo[head];
			head = (head + 1) % FIFO;
			count--;
		}
	}
	pthread_mutex_unlock(&lock);
	return result;
}

int32_t CanGetDeviceStatus(uint32_t index, TDeviceStatus *status)
{
	if (status == NULL)
		return ERROR_INVALID_PARAMETER;
	pthread_mutex_lock(&lock);
	int32_t result = check_index(index);
	if (result == 0)
	{
		status->DrvStatus = running ? DRV_STATUS_CAN_RUN : DRV_STATUS_DEVICE_OPEN;
		status->CanStatus = 0;
		status->FifoStatus = overrun;
	}
	pthread_mutex_unlock(&lock);
	return result;
}

void CanSetRxEventCallback(RxEvent event)
{
	pthread_mutex_lock(&lock);
	rx_event = event;
	pthread_cond_signal(&waiting);
	pthread_mutex_unlock(&lock);
}

void CanSetEvents(uint16_t event_mask)
{
	pthread_mutex_lock(&lock);
	if (event_mask & EVENT_ENABLE_RX_MESSAGES)
		events = 1;
	if (event_mask & EVENT_DISABLE_RX_MESSAGES)
		events = 0;
	pthread_cond_signal(&waiting);
	pthread_mutex_unlock(&lock);
}
