/*
 * Wraps a DataMap as a typed record with two fields, a Resource and a ResourceDataSchemaMap, and
 * gives it case-class behaviour through Product. Instances are built in two ways. apply and the
 * named copy write both fields into a fresh map through setFields and then make that map
 * read-only. build and the DataMap copy pass an incoming map through DataTemplates.makeImmutable.
 * The accessors read lazily through the Fields descriptors taken from the parsed SCHEMA. Equality,
 * hashing and printing all go through productElement, and so through those accessors.
 */
package org.dalsabex.naptime.schema

import com.linkedin.data.DataMap
import com.linkedin.data.schema.RecordDataSchema
import com.linkedin.data.template.DataTemplateUtil
import com.linkedin.data.template.RequiredFieldNotPresentException
import com.linkedin.data.template.TemplateOutputCastException
import org.dalsabex.courier.companions.RecordCompanion
import org.dalsabex.courier.templates.DataTemplates
import org.dalsabex.courier.templates.DataTemplates.DataConversion
import org.dalsabex.courier.templates.ScalaRecordTemplate
import scala.runtime.ScalaRunTime

/**
 * The schema of a naptime resource plus the data schemas used in that resourceSchema.
 */
final class ResourceSchemas private (private val dataMap: DataMap)
  extends ScalaRecordTemplate(dataMap, ResourceSchemas.SCHEMA) with Product {

  /**
   * Converted from the map on first access and cached afterwards. A wrong type or a missing value
   * therefore only shows up here, as an exception, which is why unapply catches
   * TemplateOutputCastException and RequiredFieldNotPresentException.
   */
  lazy val resourceSchema: Resource =
    obtainWrapped(ResourceSchemas.Fields.resourceSchema, classOf[Resource])

  /**
   * Read and cached lazily in the same way as resourceSchema, but for the map-typed field.
   */
  lazy val dataSchemas: ResourceDataSchemaMap =
    obtainWrapped(ResourceSchemas.Fields.dataSchemas, classOf[ResourceDataSchemaMap])

  /**
   * Private, so it is called only from apply and the named copy, which create the map themselves.
   * It must run before makeReadOnly, because the puts need a map that can still be changed.
   */
  private def setFields(resourceSchema: Resource, dataSchemas: ResourceDataSchemaMap): Unit = {
    putWrapped(ResourceSchemas.Fields.resourceSchema, classOf[Resource], resourceSchema)
    putWrapped(ResourceSchemas.Fields.dataSchemas, classOf[ResourceDataSchemaMap], dataSchemas)
  }

  /**
   * Must agree with the number of cases in productElement. Adding a field means changing both, or
   * equals, hashCode and toString will skip it or throw.
   */
  override val productArity: Int = 2

  /**
   * Index 0 gives resourceSchema and 1 gives dataSchemas, so productElement(2) throws
   * IndexOutOfBoundsException with message "2". Each call forces the lazy accessor, so comparing
   * or printing a record with a missing field can throw.
   */
  override def productElement(n: Int): Any = n match {
    case 0 => resourceSchema
    case 1 => dataSchemas
    case _ => throw new IndexOutOfBoundsException(n.toString)
  }

  override val productPrefix: String = "ResourceSchemas"

  /**
   * Accepts only ResourceSchemas instances. equals checks this first, so a different Product with
   * equal elements is not equal.
   */
  override def canEqual(that: Any): Boolean = that.isInstanceOf[ResourceSchemas]

  /**
   * Hashes the prefix and both elements. Records that are equal under equals, which compares the
   * same elements, get equal hashes.
   */
  override def hashCode(): Int = ScalaRunTime._hashCode(this)

  /**
   * Compares arity and then the elements pairwise in order, not the backing DataMaps. Once
   * canEqual has passed, the Product case always matches, so the false branch is reached only
   * through canEqual.
   */
  override def equals(that: Any): Boolean = canEqual(that) && (that match {
    case other: Product =>
      productArity == other.productArity && productIterator.sameElements(other.productIterator)
    case _ => false
  })

  /**
   * Prints the prefix followed by both elements in parentheses, in productElement order.
   */
  override def toString(): String = ScalaRunTime._toString(this)

  /**
   * Returns the same instance instead of building a new record.
   */
  override def copy(): ResourceSchemas = this

  /**
   * Each default is the current accessor value, so copy(dataSchemas = m) keeps resourceSchema and
   * replaces only the map. The result is a new record built exactly as apply builds one.
   */
  def copy(
      resourceSchema: Resource = this.resourceSchema,
      dataSchemas: ResourceDataSchemaMap = this.dataSchemas): ResourceSchemas = {
    val dataMap = new DataMap
    val result = new ResourceSchemas(dataMap)
    result.setFields(resourceSchema, dataSchemas)
    // Freezing comes after setFields. Reversing the two steps would make the puts fail on a
    // read-only map.
    dataMap.makeReadOnly()
    result
  }

  /**
   * Ignores this record's fields and wraps only the given map, converted according to conversion.
   * This is the same construction as build in the companion.
   */
  override def copy(dataMap: DataMap, conversion: DataConversion): ResourceSchemas =
    new ResourceSchemas(DataTemplates.makeImmutable(dataMap, conversion))

  /**
   * Like copy(), returns this instead of a duplicate.
   */
  override def clone(): ResourceSchemas = this
}

/**
 * Companion that holds the parsed schema and builds ResourceSchemas values from fields or from an
 * existing DataMap.
 */
object ResourceSchemas extends RecordCompanion[ResourceSchemas] {
  // Schema for org.dalsabex.naptime.schema.ResourceSchemas
  val SCHEMA = DataTemplateUtil.parseSchema("""{"type":"record","name":"ResourceSchemas","namespace":"org.dalsabex.naptime.schema","doc":"The schema of a naptime resource plus the data schemas used in that resourceSchema.","fields":[{"name":"resourceSchema","type":{"type":"record","name":"Resource","doc":"The schema for representing a Naptime resource.","fields":[{"name":"kind","type":{"type":"enum","name":"ResourceKind","doc":"An enumeration of the main types of resources.","symbols":["COLLECTION","SINGLETON"]},"doc":"The kind of the resource."},{"name":"name","type":"string","doc":"The name of the resource."},{"name":"version","type":"long","doc":"The version of the resource.","optional":true},{"name":"parentClass","type":"string","doc":"The className of the parent class resource.","optional":true},{"name":"keyType","type":{"type":"typeref","name":"TypeName","doc":"The fully qualified name to a Courier type.","ref":"string"},"doc":"The fully qualified name of the type corresponding to the keys for this resource."},{"name":"valueType","type":"TypeName","doc":"The fully qualified name of the type corresponding to the values for this resource."},{"name":"mergedType","type":"TypeName","doc":"The fully qualified name of the type corresponding to response elements for this resource."},{"name":"handlers","type":{"type":"array","items":{"type":"record","name":"Handler","doc":"The schema for a particular resource's Naptime handler.","fields":[{"name":"kind","type":{"type":"enum","name":"HandlerKind","symbols":["GET","MULTI_GET","GET_ALL","CREATE","UPSERT","DELETE","PATCH","FINDER","ACTION"]},"doc":"The type of operation for this handler."},{"name":"name","type":"string","doc":"The name of the function that implements this handler. For FINDER and ACTION kinds, this is also the name used to invoke the handler."},{"name":"parameters","type":{"type":"array","items":{"type":"record","name":"Parameter","doc":"Information regarding a [query] parameter to a Naptime Handler.","fields":[{"name":"name","type":"string","doc":"The name of the parameter (usually used to form the HTTP query parameter)."},{"name":"type","type":"TypeName"},{"name":"typeSchema","type":{"type":"record","name":"ParameterDataSchema","doc":"Marker type identifying a Pegasus data schema. Because Pegasus data schemas are not self describing, they are represented in Courier with this record. Instances of this record will, however, be non-empty-- their underlying DataMap will contain the JSON representation of a Pegasus data schema.","fields":[],"passthroughExempt":true},"doc":"Data schema that describes the format of the parameter","optional":true},{"name":"attributes","type":{"type":"array","items":{"type":"record","name":"Attribute","doc":"Extra data related to an entity including deprecation information or documentation. Other uses of attributes include annotations to override defaults for code-generated clients. TODO(jdoe): Move this to a proper scala type with a coercer and extra information.","fields":[{"name":"name","type":"string","doc":"The name of the attribute."},{"name":"value","type":{"type":"record","name":"JsValue","doc":"An empty record that allows us to package arbitrary Javascript data in a structured manner. Note: this is entirely an escape hatch from the Schema type system. Use judiciously!","fields":[],"passthroughExempt":true},"doc":"Arbitrary structured data to go along with the annotation.","optional":true}]}}},{"name":"default","type":{"type":"typeref","name":"ArbitraryValue","ref":[{"type":"record","name":"ArbitraryRecord","doc":"An empty record that allows us to package arbitrary Javascript data in a structured manner. Note: this is entirely an escape hatch from the Schema type system. Use judiciously!","fields":[],"passthroughExempt":true},"int","string","long","float","double","bytes","boolean"]},"doc":"The default value used if no parameter is passed upon invoking the enclosing Handler. Note: this is computed on a best-effort basis and should be used only for documentation purposes.","optional":true},{"name":"required","type":"boolean","doc":"Flag whether the parameter is optional, either because it is an Option or provides a default value.","default":false}]}},"doc":"The query parameters for the handler."},{"name":"inputBodyType","type":"TypeName","doc":"If the handler consumes a request body, the type is specified here.","optional":true},{"name":"customOutputBodyType","type":"TypeName","doc":"If the handler produces a custom response body that is not the expected based on the Resource, the type is specified here.","optional":true},{"name":"authType","type":"TypeName","doc":"If the handler includes an authorization context, the type is specified here.","optional":true},{"name":"attributes","type":{"type":"array","items":"Attribute"},"doc":"A list of attributes related to this handler."}]}},"doc":"The supported operations."},{"name":"className","type":"string","doc":"The fully qualified name of the class that implements this resource."},{"name":"attributes","type":{"type":"array","items":"Attribute"},"doc":"A list of attributes related to this resource."}]}},{"name":"dataSchemas","type":{"type":"map","values":{"type":"record","name":"ResourceDataSchema","doc":"Marker type identifying a Pegasus data schema. Because Pegasus data schemas are not self describing, they are represented in Courier with this record. Instances of this record will, however, be non-empty-- their underlying DataMap will contain the JSON representation of a Pegasus data schema.","fields":[],"passthroughExempt":true}}}]}""").asInstanceOf[RecordDataSchema]

  /**
   * Lets generic code that asks for an implicit RecordCompanion[ResourceSchemas] receive this
   * object.
   */
  implicit val resourceSchemasCompanion: RecordCompanion[ResourceSchemas] = this

  /**
   * Field descriptors are looked up once by name in SCHEMA. The strings must match the field names
   * in the schema text.
   */
  private object Fields {
    val resourceSchema = ResourceSchemas.SCHEMA.getField("resourceSchema")
    val dataSchemas = ResourceSchemas.SCHEMA.getField("dataSchemas")
  }

  /**
   * Creates a new map, fills both fields through setFields, then makes the map read-only before
   * returning, so callers receive a record whose map can no longer be changed.
   */
  def apply(resourceSchema: Resource, dataSchemas: ResourceDataSchemaMap): ResourceSchemas = {
    val dataMap = new DataMap
    val result = new ResourceSchemas(dataMap)
    result.setFields(resourceSchema, dataSchemas)
    dataMap.makeReadOnly()
    result
  }

  /**
   * Same path as the DataMap overload of copy. makeImmutable, guided by conversion, decides what
   * map the new record wraps.
   */
  override def build(dataMap: DataMap, conversion: DataConversion): ResourceSchemas =
    new ResourceSchemas(DataTemplates.makeImmutable(dataMap, conversion))

  /**
   * Forces both accessors. If either one throws a cast error or a required-field error, the result
   * is None, so a record whose map lacks dataSchemas does not match the pattern. Any other
   * exception is not caught.
   */
  def unapply(record: ResourceSchemas): Option[(Resource, ResourceDataSchemaMap)] = {
    try {
      Some((record.resourceSchema, record.dataSchemas))
    } catch {
      case cast: TemplateOutputCastException => None
      case notPresent: RequiredFieldNotPresentException => None
    }
  }
}
