/*
 * A checked exception that carries the rejected IResponse for catchers to inspect. Its toString
 * reports the response's runtime class and the response's own toString.
 */
package com.youdao.crackingenglish.network.response;

import io.reactivex.annotations.NonNull;

public class BadResponseException extends Exception {

    public IResponse response;

    public BadResponseException(@NonNull IResponse response) {
        this.response = response;
    }

    @Override
    public String toString() {
        return "bad response, class : " + response.getClass() +
                ", content : " + response.toString();
    }

}
