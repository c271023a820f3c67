/*
 * Stand-in for the device's equalizer effect. TODO: playback agent.
 */
package stubs
