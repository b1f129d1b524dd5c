/*
 * Has no fields, so an instance conveys only that it was posted.
 */
package com.ralmeto.adoosapp.events;

public class NewMyLikesEvent {
}
