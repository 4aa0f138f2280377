/*
 * Builds and reads an immutable record describing one handler, kept as a DataMap that is checked
 * against the record schema parsed in the companion. New values come from the companion's apply,
 * from the named-argument copy, or from build and the two-argument copy, which wrap an existing
 * map. Fields are written once through setFields, and only then is the map made read-only. Each
 * typed field is read lazily from the map on first use. Equality, hashing and printing all go
 * through the seven product elements, so they compare field values rather than map identity.
 */
package org.dalsabex.naptime.schema
import com.linkedin.data.DataMap
import com.linkedin.data.schema.RecordDataSchema
import com.linkedin.data.template.{DataTemplateUtil, RequiredFieldNotPresentException, TemplateOutputCastException}
import org.dalsabex.courier.companions.RecordCompanion
import org.dalsabex.courier.templates.DataTemplates
import org.dalsabex.courier.templates.DataTemplates.DataConversion
import org.dalsabex.courier.templates.ScalaRecordTemplate
import scala.runtime.ScalaRunTime

/**
 * The constructor is private, so every instance comes from apply, copy or build, and each of these
 * freezes the underlying map.
 */
final class Handler private (private val dataMap: DataMap)
  extends ScalaRecordTemplate(dataMap, Handler.SCHEMA) with Product {

  /* [Courier] The type of operation for this handler. */
  lazy val kind: HandlerKind = HandlerKind.withName(obtainDirect(Handler.Fields.kind, classOf[String]))

  /* [Courier] The name of the function that implements this handler. For FINDER and ACTION kinds, this is also the name used to invoke the handler. */
  lazy val name: String = obtainDirect(Handler.Fields.name, classOf[String])

  /* [Courier] The query parameters for the handler. */
  lazy val parameters: ParameterArray = obtainWrapped(Handler.Fields.parameters, classOf[ParameterArray])

  /* [Courier] If the handler consumes a request body, the type is specified here. */
  lazy val inputBodyType: Option[String] = Option(obtainDirect(Handler.Fields.inputBodyType, classOf[String]))

  /* [Courier] If the handler produces a custom response body that is not the expected based on the Resource, the type is specified here. */
  lazy val customOutputBodyType: Option[String] = Option(obtainDirect(Handler.Fields.customOutputBodyType, classOf[String]))

  /* [Courier] If the handler includes an authorization context, the type is specified here. */
  lazy val authType: Option[String] = Option(obtainDirect(Handler.Fields.authType, classOf[String]))

  /* [Courier] A list of attributes related to this handler. */
  lazy val attributes: AttributeArray = obtainWrapped(Handler.Fields.attributes, classOf[AttributeArray])

  // Optional fields are only written when present.
  private def setFields(
    kind: HandlerKind,
    name: String,
    parameters: ParameterArray,
    inputBodyType: Option[String] = None,
    customOutputBodyType: Option[String] = None,
    authType: Option[String] = None,
    attributes: AttributeArray): Unit = {
    putDirect(Handler.Fields.kind, classOf[String], kind.toString)
    putDirect(Handler.Fields.name, classOf[String], name)
    putWrapped(Handler.Fields.parameters, classOf[ParameterArray], parameters)
    inputBodyType.foreach(value => putDirect(Handler.Fields.inputBodyType, classOf[String], value))
    customOutputBodyType.foreach(value => putDirect(Handler.Fields.customOutputBodyType, classOf[String], value))
    authType.foreach(value => putDirect(Handler.Fields.authType, classOf[String], value))
    putWrapped(Handler.Fields.attributes, classOf[AttributeArray], attributes)
  }

  /**
   * Must equal the number of cases in productElement (indices 0 to 6), since equals and hashCode
   * walk productIterator.
   */
  override val productArity: Int = 7

  /**
   * Reading an element forces the matching lazy val, so hashing or comparing a record built from
   * an incomplete map can throw here.
   */
  override def productElement(n: Int): Any = n match {
    case 0 => kind
    case 1 => name
    case 2 => parameters
    case 3 => inputBodyType
    case 4 => customOutputBodyType
    case 5 => authType
    case 6 => attributes
    case _ => throw new IndexOutOfBoundsException(n.toString)
  }

  override val productPrefix: String = "Handler"

  override def canEqual(that: Any): Boolean = that.isInstanceOf[Handler]

  override def hashCode: Int = ScalaRunTime._hashCode(this)

  /**
   * Two Handlers are equal when all seven elements match in order. Optional fields compare as
   * Option values, so None equals None even though neither map has the key.
   */
  override def equals(that: Any): Boolean = canEqual(that) && (that match {
    case other: Product => productArity == other.productArity && productIterator.sameElements(other.productIterator)
    case _ => false
  })

  override def toString: String = ScalaRunTime._toString(this)

  /**
   * Returning the same instance is enough because every instance's map was frozen when it was
   * created.
   */
  override def copy(): Handler = this

  /**
   * Each parameter defaults to the current value, so copy(name = "other") rebuilds a fresh map
   * with only the name changed. The original map is never written to.
   */
  def copy(
    kind: HandlerKind = this.kind,
    name: String = this.name,
    parameters: ParameterArray = this.parameters,
    inputBodyType: Option[String] = this.inputBodyType,
    customOutputBodyType: Option[String] = this.customOutputBodyType,
    authType: Option[String] = this.authType,
    attributes: AttributeArray = this.attributes): Handler = {
    val newDataMap = new DataMap()
    val result = new Handler(newDataMap)
    result.setFields(kind, name, parameters, inputBodyType, customOutputBodyType, authType, attributes)
    // Freezing must come after setFields, because the puts write into this same map.
    newDataMap.makeReadOnly()
    result
  }

  /**
   * Same path as the companion's build: the given map goes through DataTemplates.makeImmutable
   * with the requested conversion before it is wrapped.
   */
  override def copy(dataMap: DataMap, conversion: DataConversion): Handler =
    new Handler(DataTemplates.makeImmutable(dataMap, conversion))

  override def clone(): Handler = this
}

object Handler extends RecordCompanion[Handler] {

  /**
   * Exposes this companion as an implicit RecordCompanion[Handler], so generic code can find build
   * for this type.
   */
  implicit val handlerCompanion: RecordCompanion[Handler] = this

  /**
   * Parsed once when the companion is initialized, and cast to a record schema. The field lookups
   * in Fields and the superclass constructor both depend on it.
   */
  val SCHEMA = DataTemplateUtil.parseSchema(
    "{\"type\":\"record\",\"name\":\"Handler\",\"namespace\":\"org.dalsabex.naptime.schema\",\"doc\":\"The schema for a particular resource's Naptime handler.\",\"fields\":[{\"name\":\"kind\",\"type\":{\"type\":\"enum\",\"name\":\"HandlerKind\",\"symbols\":[\"GET\",\"MULTI_GET\",\"GET_ALL\",\"CREATE\",\"UPSERT\",\"DELETE\",\"PATCH\",\"FINDER\",\"ACTION\"]},\"doc\":\"The type of operation for this handler.\"},{\"name\":\"name\",\"type\":\"string\",\"doc\":\"The name of the function that implements this handler. For FINDER and ACTION kinds, this is also the name used to invoke the handler.\"},{\"name\":\"parameters\",\"type\":{\"type\":\"array\",\"items\":{\"type\":\"record\",\"name\":\"Parameter\",\"doc\":\"Information regarding a [query] parameter to a Naptime Handler.\",\"fields\":[{\"name\":\"name\",\"type\":\"string\",\"doc\":\"The name of the parameter (usually used to form the HTTP query parameter).\"},{\"name\":\"type\",\"type\":{\"type\":\"typeref\",\"name\":\"TypeName\",\"doc\":\"The fully qualified name to a Courier type.\",\"ref\":\"string\"}},{\"name\":\"typeSchema\",\"type\":{\"type\":\"record\",\"name\":\"ParameterDataSchema\",\"doc\":\"Marker type identifying a Pegasus data schema. Because Pegasus data schemas are not self describing, they are represented in Courier with this record. Instances of this record will, however, be non-empty-- their underlying DataMap will contain the JSON representation of a Pegasus data schema.\",\"fields\":[],\"passthroughExempt\":true},\"doc\":\"Data schema that describes the format of the parameter\",\"optional\":true},{\"name\":\"attributes\",\"type\":{\"type\":\"array\",\"items\":{\"type\":\"record\",\"name\":\"Attribute\",\"doc\":\"Extra data related to an entity including deprecation information or documentation. Other uses of attributes include annotations to override defaults for code-generated clients. TODO(saeta): Move this to a proper scala type with a coercer and extra information.\",\"fields\":[{\"name\":\"name\",\"type\":\"string\",\"doc\":\"The name of the attribute.\"},{\"name\":\"value\",\"type\":{\"type\":\"record\",\"name\":\"JsValue\",\"doc\":\"An empty record that allows us to package arbitrary Javascript data in a structured manner. Note: this is entirely an escape hatch from the Schema type system. Use judiciously!\",\"fields\":[],\"passthroughExempt\":true},\"doc\":\"Arbitrary structured data to go along with the annotation.\",\"optional\":true}]}}},{\"name\":\"default\",\"type\":{\"type\":\"typeref\",\"name\":\"ArbitraryValue\",\"ref\":[{\"type\":\"record\",\"name\":\"ArbitraryRecord\",\"doc\":\"An empty record that allows us to package arbitrary Javascript data in a structured manner. Note: this is entirely an escape hatch from the Schema type system. Use judiciously!\",\"fields\":[],\"passthroughExempt\":true},\"int\",\"string\",\"long\",\"float\",\"double\",\"bytes\",\"boolean\"]},\"doc\":\"The default value used if no parameter is passed upon invoking the enclosing Handler. Note: this is computed on a best-effort basis and should be used only for documentation purposes.\",\"optional\":true},{\"name\":\"required\",\"type\":\"boolean\",\"doc\":\"Flag whether the parameter is optional, either because it is an Option or provides a default value.\",\"default\":false}]}},\"doc\":\"The query parameters for the handler.\"},{\"name\":\"inputBodyType\",\"type\":\"TypeName\",\"doc\":\"If the handler consumes a request body, the type is specified here.\",\"optional\":true},{\"name\":\"customOutputBodyType\",\"type\":\"TypeName\",\"doc\":\"If the handler produces a custom response body that is not the expected based on the Resource, the type is specified here.\",\"optional\":true},{\"name\":\"authType\",\"type\":\"TypeName\",\"doc\":\"If the handler includes an authorization context, the type is specified here.\",\"optional\":true},{\"name\":\"attributes\",\"type\":{\"type\":\"array\",\"items\":\"Attribute\"},\"doc\":\"A list of attributes related to this handler.\"}]}").asInstanceOf[RecordDataSchema]

  /**
   * Field descriptors are looked up by name once and reused for every get and put. A name missing
   * from the schema would surface here, not at each call.
   */
  private object Fields {
    val kind = Handler.SCHEMA.getField("kind")
    val name = Handler.SCHEMA.getField("name")
    val parameters = Handler.SCHEMA.getField("parameters")
    val inputBodyType = Handler.SCHEMA.getField("inputBodyType")
    val customOutputBodyType = Handler.SCHEMA.getField("customOutputBodyType")
    val authType = Handler.SCHEMA.getField("authType")
    val attributes = Handler.SCHEMA.getField("attributes")
  }

  /**
   * The optional strings default to None and are omitted from the map. Parameters and attributes
   * have no default and are always stored, even when empty.
   */
  def apply(
    kind: HandlerKind,
    name: String,
    parameters: ParameterArray,
    inputBodyType: Option[String] = None,
    customOutputBodyType: Option[String] = None,
    authType: Option[String] = None,
    attributes: AttributeArray): Handler = {
    val dataMap = new DataMap()
    val result = new Handler(dataMap)
    result.setFields(kind, name, parameters, inputBodyType, customOutputBodyType, authType, attributes)
    // The map becomes read-only only after all puts, which is why copy() and clone() can return
    // this.
    dataMap.makeReadOnly()
    result
  }

  /**
   * Wraps a map built elsewhere without checking it. Missing or mistyped fields only show up
   * later, when the matching lazy val is read.
   */
  override def build(dataMap: DataMap, conversion: DataConversion): Handler =
    new Handler(DataTemplates.makeImmutable(dataMap, conversion))

  /**
   * Forces every field at once. A cast failure or a missing required field makes the pattern
   * simply not match instead of throwing. For example, a record built from a map with no name key
   * yields None.
   */
  def unapply(record: Handler): Option[(HandlerKind, String, ParameterArray, Option[String], Option[String], Option[String], AttributeArray)] = {
    try {
      Some((record.kind, record.name, record.parameters, record.inputBodyType, record.customOutputBodyType, record.authType, record.attributes))
    } catch {
      case cast: TemplateOutputCastException => None
      case notPresent: RequiredFieldNotPresentException => None
    }
  }
}
