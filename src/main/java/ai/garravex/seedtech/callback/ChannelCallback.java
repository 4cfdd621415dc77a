/*
 * An empty interface with no methods. Implementing it requires nothing of a class.
 */
package ai.garravex.seedtech.callback;

public interface ChannelCallback {

}
