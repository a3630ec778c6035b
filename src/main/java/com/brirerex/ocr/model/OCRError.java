/*
 * Defines the checked exceptions for OCR failures: an abstract base over Exception and one nested
 * final subclass per kind of failure. Each subclass builds its message from a fixed text plus its
 * argument and passes the cause through, so callers can catch the base type or a single kind.
 */
package com.brirerex.ocr.model;

/**
 * Base class of OCR errors; each nested class is one kind of failure.
 */
public abstract class OCRError extends Exception {

    public OCRError(String message, Throwable cause) {
        super(message, cause);
    }

    public static final class ModelNotFound extends OCRError {
        public ModelNotFound(String path, Throwable cause) {
            // String.concat throws NullPointerException on a null path, where the string
            // concatenation in ModelLoadFailed would print "null" instead.
            super("Model not found: ".concat(path), cause);
        }
    }

    public static final class ModelLoadFailed extends OCRError {
        public ModelLoadFailed(String modelName, Throwable cause) {
            super("Failed to load " + modelName + " model",
                  cause);
        }
    }

    public static final class InvalidImage extends OCRError {
        public InvalidImage() {
            // No cause is attached, so getCause() returns null.
            super("Input image is empty or invalid", null);
        }
    }

    public static final class InferenceFailed extends OCRError {
        public InferenceFailed(String stage, Throwable cause) {
            super("Inference failed at stage '" + stage + "'",
                  cause);
        }
    }

    public static final class DecodeError extends OCRError {
        public DecodeError(String message, Throwable cause) {
            // The message is used exactly as given, with no prefix.
            super(message, cause);
        }
    }

    public static final class ConfigParseFailed extends OCRError {
        public ConfigParseFailed(String path, Throwable cause) {
            super("Failed to parse config: ".concat(path), cause);
        }
    }
}
