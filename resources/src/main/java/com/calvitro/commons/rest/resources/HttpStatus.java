/*
 * Groups a fixed set of HTTP response statuses as constant holders, one nested class per status,
 * each exposing an int CODE, a short NAME and a longer TEXT. Callers read these fields statically,
 * for example HttpStatus.NotFound.CODE, and never create instances, since every constructor is
 * private. Every field is a compile-time constant, so the compiler copies its value into the
 * calling code, and a change here only reaches callers after they are recompiled. The nested
 * classes share no state and need no call order.
 */
package com.calvitro.commons.rest.resources;

/**
 * HTTP status codes and messages.
 *
 */
public final class HttpStatus {

    /**
     * The holders below mostly repeat this shape: CODE is the numeric status, NAME is the reason
     * phrase, and TEXT starts with NAME followed by " - " and then a description.
     */
    public static final class OK { //2xx
        public static final int CODE = 200;
        public static final String NAME = "OK";
        /**
         * Joining constant strings is itself a constant expression, so OK.TEXT resolves at compile
         * time to "OK - The request has succeeded" and can serve as an annotation value or a
         * switch case label.
         */
        public static final String TEXT = NAME + " - "
                + "The request has succeeded";

        /**
         * The private constructor blocks instantiation, because the class exists only to namespace
         * its constants.
         */
        private OK() { }
    }

    public static final class Created { //2xx
        public static final int CODE = 201;
        public static final String NAME = "Created";
        /**
         * The description is split over several literals that each end in a space, so the joined
         * value reads as one sentence and is still a single constant.
         */
        public static final String TEXT = NAME + " - "
                + "The request has been fulfilled and "
                + "resulted in a new resource being created";

        private Created() { }
    }

    public static final class Accepted { //2xx
        public static final int CODE = 202;
        public static final String NAME = "Accepted";
        public static final String TEXT = NAME + " - "
                + "The request has been accepted for processing, but the processing has not been completed";

        private Accepted() { }
    }

    public static final class NoContent { //2xx
        public static final int CODE = 204;
        public static final String NAME = "No Content";
        /**
         * Unlike the other 2xx holders, this status signals success without an entity-body in the
         * response.
         */
        public static final String TEXT = NAME + " - "
                + "The server has fulfilled the request but does not need "
                + "to return an entity-body, and might want to return updated metainformation";

        private NoContent() { }
    }

    public static final class MovedPermanently { //3xx
        /**
         * 301 tells clients to use the returned URI for all future requests, unlike the 307 holder
         * below, whose move is only temporary.
         */
        public static final int CODE = 301;
        public static final String NAME = "Moved Permanently";
        public static final String TEXT = NAME + " - "
                + "The requested resource has been assigned a new permanent URI "
                + "and any future references to this resource should use one of the returned URIs";

        private MovedPermanently() { }
    }

    public static final class SeeOther { //3xx
        /**
         * 303 points the client at another URI, where the result is to be fetched with GET.
         */
        public static final int CODE = 303;
        public static final String NAME = "See Other";
        public static final String TEXT = NAME + " - "
                + "The response to the request can be found under a different URI and "
                + "SHOULD be retrieved using a GET method on that resource";

        private SeeOther() { }
    }

    public static final class NotModified { //3xx
        /**
         * "final static" here is the same modifier set as "static final" elsewhere, because Java
         * accepts either order.
         */
        public final static int CODE = 304;
        public final static String NAME = "Not Modified";
        public final static String TEXT = NAME + " - "
                + "If the client has performed a conditional GET request and access is allowed, "
                + "but the document has not been modified, the server should respond with this status code";

        private NotModified() { }
    }

    public static final class TemporaryRedirect { //3xx
        public static final int CODE = 307;
        public static final String NAME = "Temporary Redirect";
        public static final String TEXT = NAME + " - "
                + "The requested resource resides temporarily under a different URI";

        private TemporaryRedirect() { }
    }

    public static final class BadRequest { //4xx
        /**
         * Holders from 400 to 415 describe problems with the client's request rather than with the
         * server.
         */
        public static final int CODE = 400;
        public static final String NAME = "Bad Request";
        public static final String TEXT = NAME + " - "
                + "The request could not be understood by the server due to malformed syntax";

        private BadRequest() { }
    }

    public static final class Unauthorized { //4xx
        public static final int CODE = 401;
        public static final String NAME = "Unauthorized";
        public static final String TEXT = NAME + " - "
                + "The request requires user authentication";

        private Unauthorized() { }
    }

    public static final class Forbidden { //4xx
        public final static int CODE = 403;
        public final static String NAME = "Forbidden";
        public final static String TEXT = NAME + " - "
                + "The server understood the request, but is refusing to fulfill it";

        private Forbidden() { }
    }

    public static final class NotFound { //4xx
        public static final int CODE = 404;
        public static final String NAME = "Not Found";
        public static final String TEXT = NAME + " - "
                + "The server has not found anything matching the Request-URI";

        private NotFound() { }
    }

    public static final class NotAcceptable { //4xx
        public static final int CODE = 406;
        public static final String NAME = "Not Acceptable";
        public static final String TEXT = NAME + " - "
                + "The resource identified by the request is only capable of generating "
                + "response entities which have content characteristics "
                + "not acceptable according to the accept headers sent in the request";

        private NotAcceptable() { }
    }

    public static final class Conflict { //4xx
        /**
         * 409 concerns the current state of the resource, while 412 below concerns preconditions
         * carried in request-header fields.
         */
        public final static int CODE = 409;
        public final static String NAME = "Conflict";
        public final static String TEXT = NAME + " - "
                + "The request could not be completed due to a conflict with the current state of the resource";

        private Conflict() { }
    }

    public static final class Gone { //4xx
        public static final int CODE = 410;
        public static final String NAME = "Gone";
        public static final String TEXT = NAME + " - "
                + "The requested resource is no longer available at the server and no forwarding address is known";

        private Gone() { }
    }

    public static final class PreconditionFailed { //4xx
        public static final int CODE = 412;
        public static final String NAME = "Precondition Failed";
        public static final String TEXT = NAME + " - "
                + "The precondition given in one or more of the request-header fields "
                + "evaluated to false when it was tested on the server";

        private PreconditionFailed() { }
    }

    public static final class UnsupportedMediaType {
        public static final int CODE = 415;
        public static final String NAME = "Unsupported Media Type";
        public static final String TEXT = NAME + " - "
                + "The server is refusing to service the request because the entity "
                + "of the request is in a format not supported by the requested resource for the requested method";

        private UnsupportedMediaType() { }
    }

    public static final class InternalServerError { //5xx
        /**
         * Holders from 500 up describe failures on the server side.
         */
        public static final int CODE = 500;
        public static final String NAME = "Internal Server Error";
        public static final String TEXT = NAME + " - "
                + "The server encountered an unexpected condition which prevented it from fulfilling the request";

        private InternalServerError() { }
    }

    public static final class ServiceUnavailable { //5xx
        /**
         * 503 covers a temporary overload or maintenance of the server.
         */
        public final static int CODE = 503;
        public final static String TEXT =
                "The server is currently unable to handle the request due to a temporary overloading or maintenance of the server";
        public final static String NAME = "Service Unavailable";

        private ServiceUnavailable() { }
    }

    /**
     * As with the nested holders, the private constructor keeps HttpStatus itself from ever being
     * instantiated.
     */
    private HttpStatus() { }
}
