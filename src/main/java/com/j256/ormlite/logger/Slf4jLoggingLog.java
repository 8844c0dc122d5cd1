/*
 * Adapts the Log interface onto an SLF4J Logger. Each instance looks up one logger by class name,
 * and every call maps the interface's Level onto the matching SLF4J method. SLF4J has no fatal
 * level, so FATAL is checked and written as error, and any level not listed falls back to info.
 */
package com.j256.ormlite.logger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class which logs messages to the SLF4J {@link Logger}.
 *
 */
public class Slf4jLoggingLog implements Log {
	/**
	 * Bound once in the constructor; every check and write below goes through this one logger.
	 */
	private final Logger logger;

	public Slf4jLoggingLog(String className) {
		logger = LoggerFactory.getLogger(className);
	}

	@Override
	public boolean isLevelEnabled(Level _level) {
		switch (_level) {
		case TRACE:
			return logger.isTraceEnabled();
		case DEBUG:
			return logger.isDebugEnabled();
		case INFO:
			return logger.isInfoEnabled();
		case WARNING:
			return logger.isWarnEnabled();
		case ERROR:
			return logger.isErrorEnabled();
		// FATAL is tested with isErrorEnabled so the check agrees with log(), which writes FATAL
		// through error.
		case FATAL:
			return logger.isErrorEnabled();
		default:
			return logger.isInfoEnabled();
		}
	}

	@Override
	public void log(Level _level, String msg) {
		switch (_level) {
		case TRACE:
			logger.trace(msg);
			break;
		case DEBUG:
			logger.debug(msg);
			break;
		case INFO:
			logger.info(msg);
			break;
		case WARNING:
			logger.warn(msg);
			break;
		case ERROR:
			logger.error(msg);
			break;
		// Same level mapping as isLevelEnabled, so a caller that checks first and then logs sees
		// consistent behaviour.
		case FATAL:
			logger.error(msg);
			break;
		default:
			logger.info(msg);
			break;
		}
	}

	@Override
	public void log(Level _level, String msg, Throwable _throwable) {
		switch (_level) {
		case TRACE:
			logger.trace(msg, _throwable);
			break;
		case DEBUG:
			logger.debug(msg, _throwable);
			break;
		case INFO:
			logger.info(msg, _throwable);
			break;
		case WARNING:
			logger.warn(msg, _throwable);
			break;
		case ERROR:
			logger.error(msg, _throwable);
			break;
		case FATAL:
			logger.error(msg, _throwable);
			break;
		default:
			logger.info(msg, _throwable);
		}
	}
}
