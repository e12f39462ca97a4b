package com.cylerix.core.listener;

/**
 * The Core player listener
 */
public interface PlayerListener {
    /**
     * The interface On info listener.
     */
    interface OnInfoListener {

        /**
         * On info.
         *
         * @param what  the what
         * @param extra the extra
         */
        void onInfo(int what, int extra);
    }

    /**
     * The player listener.
     */
    abstract class Listener {
        /**
         * On play state changed.
         *
         * @param playState     the play state
         * @param oldPlayerState the old player state
         */
        public abstract void onPlayStateChanged(int playState, boolean oldPlayerState);

        /**
         * On completion.
         */
        public abstract void onCompletion();

        /**
         * On prepared.
         */
        public abstract void onPrepared();

        /**
         * On error.
         *
         * @param errorType the error type
         * @param extra     the extra
         *
         * @return false if the error could not be handled.
         */
        public boolean onError(int errorType, int extra) {
            // By default the error is reported as unhandled; subclasses return true to claim it.
            return false;
        }

        /**
         * On error with message.
         *
         * @param errorType the error type
         * @param extra     the extra
         * @param errorMsg  the error message
         *
         * @return false if the error could not be handled.
         */
        public boolean onErrorWithMessage(int errorType, int extra, String errorMsg) {
            // Falls back to onError and drops the message, so a listener that overrides only
            // onError still receives errors that come with a message.
            return onError(errorType, extra);
        }
    }
}
