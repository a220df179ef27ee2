package com.np.sharable.api.usagemetrics;

/**
 * A default interface for a Runnable implemented object in order to record the usage metrics data to the remote server.
 *
 *
 */
public interface UsageMetricsRecorderTask extends Runnable {

}
