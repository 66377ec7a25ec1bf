/*
 * GetDateTimeUtterance is constructed around the DateTimeProvider it depends on.
 */
package org.nortador.desktopapp.personality

class DateTimeProvider

class GetDateTimeUtterance(dateTimeProvider: DateTimeProvider)
