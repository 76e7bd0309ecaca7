package com.ralvirex.premiumapp3.feed;

import com.ralvirex.premiumapp3.utils.Tasks;

import java.util.Collections;
import java.util.Map;

/**
 * Base of every feed: Gson fills the subclass from the server's reply, and Tasks sets the state,
 * the request's parameters and the cancelled flag once the download ends. The fields are transient
 * so that Gson neither reads nor writes them.
 */
public abstract class BaseClass {
    /**
     * The state stays WORKING until Tasks sets the outcome.
     */
    private transient Tasks.State state = Tasks.State.WORKING;
    /**
     * parameters starts empty, so a subclass getter that casts a missing key throws until Tasks
     * fills it.
     */
    private transient Map<String, Object> parameters = Collections.emptyMap();
    private transient boolean cancelled;

    /**
     * Each feed defines success from its own payload.
     */
    public abstract boolean isSuccess();

    public Tasks.State getState() {
        return state;
    }

    public void setState(Tasks.State state) {
        this.state = state;
    }

    public Map<String, Object> getParameters() {
        return parameters;
    }

    public void setParameters(Map<String, Object> parameters) {
        this.parameters = parameters;
    }

    public boolean wasCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
