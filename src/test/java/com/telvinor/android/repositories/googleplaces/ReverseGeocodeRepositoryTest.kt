/*
 * Points both the Google geocode URL and the webservice URL at one MockWebServer, so the enqueued
 * responses are used in request order. The config holds one country, NL, with a lenient postcode
 * regex. The repository keeps the first Google result whose postcode matches that regex and
 * otherwise asks the webservice. A repeated call with the same params still asks Google, but the
 * webservice answer then comes from the cache with status 304.
 */
package com.telvinor.android.repositories.googleplaces

import com.telvinor.android.repositories.cleanup.general.requests.RequestHelper
import com.telvinor.android.repositories.cleanup.model.TakeawayConfiguration
import com.telvinor.android.repositories.cleanup.model.requestresult.Config
import com.telvinor.android.repositories.config.country.Country
import com.telvinor.android.repositories.googleplaces.model.ReverseGeocodeParams
import com.telvinor.android.repositories.googleplaces.sources.GooglePlacesDataSource
import com.telvinor.android.repositories.googleplaces.sources.ReverseGeocodeDataSource
import com.telvinor.android.repositories.service.google.GoogleRequestHelper
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ReverseGeocodeRepositoryTest {
    /**
     * Started when the test instance is built and shut down in tearDown.
     */
    private val server = MockWebServer().apply { start() }
    private val params = ReverseGeocodeParams("key", 52.37, 4.89, "en", "1")
    private val config = Config().apply {
        countries = arrayListOf(Country().apply {
            // With this regex "1012" fails and "1012 JS" matches.
            isoCode = "NL"; countryInternalCode = "1"; lenientPostcodeRegex = "[0-9]{4} ?[A-Z]{2}"
        })
    }

    private fun repository(): ReverseGeocodeRepository {
        System.setProperty("telvinor.google.url", server.url("/maps/api/").toString())
        System.setProperty("telvinor.ws.url", server.url("").toString().trimEnd('/'))
        return ReverseGeocodeRepository(
            GooglePlacesDataSource(GoogleRequestHelper()),
            ReverseGeocodeDataSource(RequestHelper(TakeawayConfiguration(false, "nl", "app", "1", "10")))
        )
    }

    /**
     * One geocode result holding only a postal code and an NL country component.
     */
    private fun geocode(postcode: String) = """{"formatted_address":"x","address_components":[
        {"short_name":"$postcode","types":["postal_code"]},{"short_name":"NL","types":["country","political"]}]}"""

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun keepsTheFirstGoogleResultWhosePostcodeMatchesTheCountry() = runBlocking {
        server.enqueue(MockResponse().setBody("""{"results":[${geocode("1012")},${geocode("1012 JS")}]}"""))

        val body = repository().get(config, params).successBody!!

        assertEquals("1012 JS", body.postcode)
        assertEquals("NL", body.country)
        // The request carries the key, the coordinates as latlng with an encoded comma, and the
        // language.
        assertEquals("/maps/api/geocode/json?key=key&latlng=52.37%2C4.89&language=en", server.takeRequest().path)
    }

    @Test
    fun fallsBackToTheWebserviceOnceAndThenAnswersFromItsCache() = runBlocking {
        server.enqueue(MockResponse().setBody("""{"results":[${geocode("1012")}]}"""))
        server.enqueue(MockResponse().setBody("<gl><st>Damrak</st><pc>1012 LG</pc><ci>Amsterdam</ci><cy>NL</cy></gl>"))
        // The second call's Google request gets no results.
        server.enqueue(MockResponse().setBody("""{"results":[]}"""))
        val repository = repository()

        val body = repository.get(config, params).successBody!!
        val cached = repository.get(config, params)

        assertEquals("1012 LG", body.postcode)
        assertEquals("NL", body.country)
        // Skips the first Google request.
        server.takeRequest()
        val ws = server.takeRequest()
        assertEquals("/android/android.php/?", ws.path)
        // var2 and var3 carry the coordinates, and var4 carries the last value of the params.
        assertTrue(ws.body.readUtf8().contains("var1=getdatafromgeolocation&var2=52.37&var3=4.89&var4=1"))
        assertEquals(304, cached.statusCode)
        // Three requests: Google, the webservice, then Google again; the webservice is not asked a
        // second time.
        assertEquals(3, server.requestCount)
    }
}
