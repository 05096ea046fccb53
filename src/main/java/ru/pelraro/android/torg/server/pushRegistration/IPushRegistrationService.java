package ru.pelraro.android.torg.server.pushRegistration;

/**
 * Интерфейс для сервиса регистрации Device Token.
 *
 */
public interface IPushRegistrationService {

    /**
     * Отправляет Device Token на сервер пушей.
     *
     * @param deviceToken Device Token
     * @return результат
     */
    PushRegistrationServerResponse performRequest(String deviceToken);

}
