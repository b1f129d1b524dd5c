package com.ralmeto.adoosapp.events;

/**
 * Posted after the SmartLock credential retrieving process is over.
 */
public class SmartLockPassedEvent {
}
