/*
 * Builds the API service for the given server number once, when the repository is created.
 */
package common.network.repository

import app.network.api.ApiServiceFactory

class AgreementRepository(server: Int) {
    val api = ApiServiceFactory(server).create()
}
